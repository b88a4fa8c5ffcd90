/*
 * Static request builders for course data: each method forms a URL from a ServiceAPI base and the
 * given parameters and returns the Flowable from OkHttpUtils, typed to the matching task's
 * response. GET calls carry their parameters in the query string, and POST calls send the request
 * object as the body. A courseId or lessonId of -1 means that parameter is left out. The same
 * finish URL serves reading finished sessions by GET and recording a finished lesson by POST.
 */
package bell.ai.cloud.english.http.server;

import bell.ai.cloud.english.base.http.OkHttpUtils;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask;
import bell.ai.cloud.english.http.task.GetCoursewareInfoTask;
import bell.ai.cloud.english.http.task.GetCoursewareResourceTask;
import bell.ai.cloud.english.http.task.GetFinishSessionTask;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;

import com.lzy.okgo.callback.FileCallback;

import io.reactivex.Flowable;

import java.io.File;

public class CourseInfoServer {

    public static Flowable<GetFinishSessionTask.ResponseParams> getFinishSession(GetFinishSessionTask.RequestParams requestParams) {
        String requestUrl = ServiceAPI.COURSE_FINISH_URL() + "?courseId=" + requestParams.getCourseId();
        return OkHttpUtils.requestGet(requestUrl, GetFinishSessionTask.ResponseParams.class);
    }

    public static Flowable<BaseResponseJsonBean> postFinishLesson(PostFinishLessonTask.RequestParams requestParams) {
        // This POSTs to the same URL that getFinishSession reads with GET, and the whole params
        // object is the body.
        return OkHttpUtils.requestPost(ServiceAPI.COURSE_FINISH_URL(), BaseResponseJsonBean.class, requestParams);
    }

    public static Flowable<GetCoursewareResourceTask.ResponseParams> getCourseResourceInfo(GetCoursewareResourceTask.RequestParams requestParams) {
        return OkHttpUtils.requestPost(ServiceAPI.GET_COURSE_RESOURCE_URL(), GetCoursewareResourceTask.ResponseParams.class, requestParams);
    }

    public static Flowable<File> downloadFile(String fileUrl, FileCallback fileCallback) {
        // The caller's OkGo FileCallback is passed through unchanged, and the Flowable's item type
        // is File.
        return OkHttpUtils.requestDownload(fileUrl, fileCallback);
    }

    public static Flowable<GetCourseInfoByIdTask.ResponseParams> getCourseInfoById(GetCourseInfoByIdTask.RequestParams requestParams) {
        String requestUrl = ServiceAPI.GET_COURSE_INFO_URL();
        // A value of -1 drops the query: courseId 7 requests ?courseId=7, while -1 requests the
        // base URL alone.
        if (requestParams.getCourseId() != -1) {
            requestUrl += "?courseId=" + requestParams.getCourseId();
        }
        return OkHttpUtils.requestGet(requestUrl, GetCourseInfoByIdTask.ResponseParams.class);
    }

    public static Flowable<GetCoursewareInfoTask.ResponseParams> getCoursewareInfo() {
        return OkHttpUtils.requestGet(ServiceAPI.GET_COURSE_WARE_INFO(), GetCoursewareInfoTask.ResponseParams.class);
    }

    public static Flowable<GetCoursewareIncrementResourceTask.ResponseParams> getCourseIncrementResource(GetCoursewareIncrementResourceTask.RequestParams requestParams) {
        String requestUrl = ServiceAPI.GET_COURSE_INCREMENT_RESOURCE_URL() + "?coursewareId=" + requestParams.getCoursewareId() + "&versionId=" + requestParams.getVersionId() + "&resourceVersion=" + requestParams.getResourceVersion();
        // The whole URL is rebuilt with lessonId appended, so lessonId 5 adds &lessonId=5 after
        // resourceVersion; with -1 the first URL stands.
        if (requestParams.getLessonId() != -1) {
            requestUrl = ServiceAPI.GET_COURSE_INCREMENT_RESOURCE_URL() + "?coursewareId=" + requestParams.getCoursewareId() + "&versionId=" + requestParams.getVersionId() + "&resourceVersion=" + requestParams.getResourceVersion() + "&lessonId=" + requestParams.getLessonId();
        }
        return OkHttpUtils.requestGet(requestUrl, GetCoursewareIncrementResourceTask.ResponseParams.class);
    }

    public static Flowable<BaseResponseJsonBean> classBegin(int lessonId) {
        String requestUrl = ServiceAPI.CLASS_BEGIN() + "?lessonId=" + lessonId;
        // Starting a lesson is a GET whose reply is parsed only as the base response bean.
        return OkHttpUtils.requestGet(requestUrl, BaseResponseJsonBean.class);
    }
}
