/*
 * Leaf row of the cached-course tree list. It pairs one lesson description from a course-info
 * response with a size value for that lesson.
 */
package bell.ai.cloud.english.entity;

import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;

import com.chad.library.adapter.base.entity.node.BaseNode;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class CacheInfoItem extends BaseNode {

    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean;
    /**
     * Supplied by the creator; this class does not compute it.
     */
    private long lessonSize;

    public CacheInfoItem(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean, long lessonSize) {
        this.lessonsBean = lessonsBean;
        this.lessonSize = lessonSize;
    }

    public GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean getLessonsBean() {
        return lessonsBean;
    }

    public long getLessonSize() {
        return lessonSize;
    }

    @Nullable
    @Override
    public List<BaseNode> getChildNode() {
        // Returning null makes this a leaf with no child rows beneath it.
        return null;
    }
}
