/*
 * Expandable section of the cached-course tree list. It groups lesson rows under a catalog id with
 * a title and a total size, and it attaches a footer row below them.
 */
package bell.ai.cloud.english.entity;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.entity.node.NodeFooterImp;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CacheInfoSectionItem extends BaseExpandNode implements NodeFooterImp {

    private int catalogId;
    /**
     * Stored as passed in; the tree adapter reads this list directly as the section's children.
     */
    private List<BaseNode> childNode;

    private String title;
    private long totalSize;

    public CacheInfoSectionItem(int catalogId, List<BaseNode> childNode, String title, long totalSize) {
        this.catalogId = catalogId;
        this.childNode = childNode;
        this.title = title;
        this.totalSize = totalSize;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getTitle() {
        return title;
    }

    public long getTotalSize() {
        return totalSize;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }

    @Nullable
    @Override
    public BaseNode getFooterNode() {
        // A fresh untitled footer is created on each call, so two calls return different objects
        // and the footer's getTitle is null.
        return new CacheInfoFooterItem();
    }
}
