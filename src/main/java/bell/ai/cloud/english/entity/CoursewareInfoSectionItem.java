/*
 * Holds a title and a list of child nodes for one expandable section, both set once in the
 * constructor. getChildNode returns that same list reference, so the section shows whatever nodes
 * the caller put in it.
 */
package bell.ai.cloud.english.entity;

import com.chad.library.adapter.base.entity.node.BaseExpandNode;
import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * Expandable section for one courseware in the preview list, holding its version nodes.
 */
public class CoursewareInfoSectionItem extends BaseExpandNode {

    private List<BaseNode> childNode;
    private String title;

    public CoursewareInfoSectionItem(List<BaseNode> childNode, String title) {
        this.childNode = childNode;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        return childNode;
    }
}
