/*
 * Mutable holder of a course's download and update flags plus its last lesson description; both
 * flags are false until set.
 */
package bell.ai.cloud.english.entity;

import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;

public class CourseUpdateStatus {
    //该课程是否已经下载过
    public boolean isDownload = false;
    //是否需要更新
    public boolean needUpdate = false;

    public GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean mLastLessonBean;
}
