/*
 * Leaf row for a tree list that wraps one courseware version description from a courseware-info
 * response.
 */
package bell.ai.cloud.english.entity;

import bell.ai.cloud.english.http.task.GetCoursewareInfoTask;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CoursewareInfoItem extends BaseNode {

    private GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean.VersionBean versionBean;
    private long lessonSize;

    public CoursewareInfoItem(GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean.VersionBean versionBean) {
        this.versionBean = versionBean;
    }

    /**
     * Returns the same description object given to the constructor, so changes to it show up
     * wherever it is shared.
     */
    public GetCoursewareInfoTask.ResponseParams.CatalogsBean.ChildrenBean.CoursewareBean.VersionBean getVersionBean() {
        return versionBean;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // No children, so each item is drawn as a single row.
        return null;
    }
}
