/*
 * Defines the MVP pair for a course screen, where each Presenter request has one View callback for
 * its outcome. The requests fetch course info, a finished-session result, courseware resources and
 * incremental resources, post a finished lesson, and download a session file. In
 * CourseInfoPresenter a failed request yields null.
 */
package bell.ai.cloud.english.http.contract;

import bell.ai.cloud.english.base.mvp.BasePresenter;
import bell.ai.cloud.english.base.mvp.BaseView;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask;
import bell.ai.cloud.english.http.task.GetCoursewareResourceTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;

import com.lzy.okgo.callback.FileCallback;

import java.io.File;

public class CourseInfoContract {
    public interface View extends BaseView {
        void getCourseInfoByIdResult(GetCourseInfoByIdTask.ResponseParams responseParams);
        void getFinishLessonResult(GetFinishSessionTask.ResponseParams responseParams);
        /**
         * Receives a request object rather than a response: CourseInfoPresenter passes null when
         * the post succeeds and the original request when it fails.
         */
        void postFinishLessonResult(PostFinishLessonTask.RequestParams requestParam);
        void getCoursewareRecourceResult(GetCoursewareResourceTask.ResponseParams responseParams);
        void downloadSessionFileResult(File file);
        void getCourseIncrementResourceResult(GetCoursewareIncrementResourceTask.ResponseParams responseParams);
    }

    public interface Presenter extends BasePresenter<View> {
        void getCourseInfoById(GetCourseInfoByIdTask.RequestParams requestParams);
        void getFinishSession(GetFinishSessionTask.RequestParams requestParam);
        void postFinishLesson(PostFinishLessonTask.RequestParams requestParam);
        void getCoursewareResourceInfo(GetCoursewareResourceTask.RequestParams requestParam);
        void downloadSessionFile(String filePath, FileCallback fileCallback);
        void getCourseIncrementResource(GetCoursewareIncrementResourceTask.RequestParams requestParams);
    }
}
