/*
 * Decides how a lesson page is opened and, when an incremental update is needed, bridges the
 * asynchronous request and its result. checkUpdate either opens the page at once or saves the
 * lesson and context, shows a loading dialog and asks CourseDownloadManager for increment
 * resources. The page later passes events to handleUpdateResult, which consumes the saved lesson
 * once and opens the page with the response. The singleton holds at most one pending lesson, so a
 * new checkUpdate overwrites an older pending one.
 */
package bell.ai.cloud.english.utils;

import android.app.Activity;
import android.content.Context;

import bell.ai.cloud.english.entity.CourseUpdateStatus;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.LiveActivity;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;

import java.lang.ref.WeakReference;

/**
 * 进入上课页前检查课件资源：
 * 未下载 → LiveActivity 下载（updateType 1）；已下载且是最新 → 直接上课（0）；
 * 已下载但 resourceVersion 较旧 → 先请求增量资源，收到 incrementDownload 后带增量信息进入（2）。
 * 页面把收到的事件交给 handleUpdateResult。
 */
public class LivePageUtils {

    private static final String TAG = "LivePageUtils";

    public static final int UPDATE_TYPE_NONE = 0;
    public static final int UPDATE_TYPE_DOWNLOAD = 1;
    public static final int UPDATE_TYPE_INCREMENT = 2;

    /**
     * Weak so a pending request does not keep a closed page alive.
     */
    private WeakReference<Context> mContext;
    //等待增量结果的课程，处理后清空，避免多个页面转发同一事件时重复进入
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean mLessonsBean;

    private LivePageUtils() {
    }

    public static LivePageUtils getInstance() {
        return Singleton.instance;
    }

    private static class Singleton {
        private static final LivePageUtils instance = new LivePageUtils();
    }

    /**
     * @param needArchive 正式课程为 true（增量请求带 lessonId），课件预览为 false（不带 lessonId）
     */
    public void checkUpdate(Context context, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean, boolean needArchive) {
        CourseUpdateStatus status = CourseDownloadManager.getInstance().isDownload(lessonsBean);
        // A null status is handled like a lesson that was never downloaded.
        if (status == null || !status.isDownload) {
            Logger.d(TAG, "checkUpdate##need download:" + lessonsBean.getLessonId());
            gotoPage(context, lessonsBean, UPDATE_TYPE_DOWNLOAD, null);
            return;
        }
        if (!status.needUpdate) {
            Logger.d(TAG, "checkUpdate##no update:" + lessonsBean.getLessonId());
            gotoPage(context, lessonsBean, UPDATE_TYPE_NONE, null);
            return;
        }
        Logger.d(TAG, "checkUpdate##need update:" + lessonsBean.getLessonId());
        mContext = new WeakReference<>(context);
        mLessonsBean = lessonsBean;
        DialogManager.getInstance().showLoadDialog(context);
        // The resource version comes from the lesson recorded at the last download; preview mode
        // sends -1 in place of the lesson id.
        CourseDownloadManager.getInstance().updateCourseResource(new GetCoursewareIncrementResourceTask.RequestParams(
                lessonsBean.getCoursewareId(),
                lessonsBean.getVersionId(),
                status.mLastLessonBean.getResourceVersion(),
                needArchive ? lessonsBean.getLessonId() : -1));
    }

    /**
     * 上课页需要相机、录音等权限，授予后才进入。
     */
    private void gotoPage(Context context, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean,
                          int updateType, GetCoursewareIncrementResourceTask.ResponseParams res) {
        // context must be an Activity because it is cast for the permission request; when
        // permission is refused nothing opens and no message is shown here.
        PermissionsUtils.requestLivePagePermission(isSuccess -> {
            if (isSuccess) {
                LiveActivity.gotoPage(context, lessonsBean, updateType, res);
            }
        }, (Activity) context);
    }

    /**
     * 处理 checkUpdate 发起的结果（incrementDownload）与服务器要求更新课程（needUpdateCourse），其它事件忽略。
     */
    public void handleUpdateResult(BaseCommand command) {
        if (command.getType().equals(BaseCommand.CommandType.incrementDownload.getValue())) {
            // No pending lesson means no request is outstanding or its result was already taken.
            if (mLessonsBean == null) {
                return;
            }
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean = mLessonsBean;
            Context context = mContext == null ? null : mContext.get();
            // Pending state is cleared and the dialog dismissed before the context check, so a
            // result for a closed page is dropped rather than kept.
            mLessonsBean = null;
            mContext = null;
            DialogManager.getInstance().dismissLoadDialog();
            if (context == null) {
                Logger.e(TAG, "handleUpdateResult##context is null.");
                return;
            }
            GetCoursewareIncrementResourceTask.ResponseParams res = (GetCoursewareIncrementResourceTask.ResponseParams) command.getData();
            // Null data counts as a failed update: a toast and no navigation.
            if (res == null) {
                ToastUtil.showToast(context, "课程更新失败，请稍后重试");
                return;
            }
            gotoPage(context, lessonsBean, UPDATE_TYPE_INCREMENT, res);
        } else if (command.getType().equals(BaseCommand.CommandType.needUpdateCourse.getValue())) {
            // 服务器提示课程有更新，重新拉取课程信息
            CourseDownloadManager.getInstance().initDownloadResource();
        }
    }
}
