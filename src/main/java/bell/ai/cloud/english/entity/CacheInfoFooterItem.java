/*
 * Leaf node for a BaseNode tree list that carries only an optional title; it is used as a section
 * footer.
 */
package bell.ai.cloud.english.entity;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CacheInfoFooterItem extends BaseNode {

    private String title;

    public CacheInfoFooterItem() {
    }

    public CacheInfoFooterItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // No children, so the tree adapter treats it as a leaf.
        return null;
    }
}
