/*
 * Creates, restores and removes file downloads through OkGo and OkDownload, and keeps the current
 * member's tasks in a map keyed by download tag. Each tag starts with the signed-in member id,
 * followed by markers such as "-update-" or "-preview_", so later tag matches can sort tasks by
 * kind. restoreAllTask reloads persisted tasks on a background executor, drops update and preview
 * tasks and marks unfinished ones paused. restoreUserTask then fills the map from OkDownload's
 * task map, so it only sees tasks the restore has already loaded. request adds each new task to
 * the same map, where getUserTask and getFolder look it up.
 */
package bell.ai.cloud.english.utils;

import androidx.annotation.NonNull;

import bell.ai.cloud.english.entity.UserInfoTask;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.utils.manager.AppUpgradeManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.utils.IOUtils;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Dec 下载框架使用工具类
 */
public class OkDownloadUtils {

    public final String TAG = getClass().getSimpleName();

    /**
     * Tasks of one member only, keyed by tag. Filled by restoreUserTask and request, emptied by
     * reset, remove and removeAll.
     */
    private ConcurrentHashMap<String, DownloadTask> curUserTaskMap = new ConcurrentHashMap<>();

    private OkDownloadUtils() {
        // Runs once, when the singleton is first built, and sets the core size of OkDownload's
        // shared pool to five threads.
        OkDownload.getInstance().getThreadPool().setCorePoolSize(5);
    }

    /**
     * Holder idiom: the instance is created on first getInstance call, and the JVM's class
     * initialisation makes that creation happen only once.
     */
    private static class SingletonHolder {
        private static final OkDownloadUtils instance = new OkDownloadUtils();
    }

    public static OkDownloadUtils getInstance() {
        return SingletonHolder.instance;
    }

    public void restoreAllTask() {
        // The work runs on the shared executor, so the method returns before any task is restored.
        DeviceUtil.EXECUTORS.execute(() -> {
            //恢复数据库中保存的任务
            OkDownload.restore(DownloadManager.getInstance().getAll());

            // At this point the map holds the tasks just reloaded from the download database.
            Map<String, DownloadTask> taskMap = OkDownload.getInstance().getTaskMap();
            if (null == taskMap || taskMap.isEmpty()) {
                Logger.i(TAG, "initialize##taskMap isEmpty.");
                return;
            }

            // 去除不用的任务
            List<DownloadTask> update_downloadTasks = new ArrayList<>();
            // Matching tasks are collected in a list and removed only after the loop has finished.
            for (DownloadTask downloadTask : taskMap.values()) {
                Progress progress = downloadTask.progress;
                // contains matches anywhere in the tag, so a resource path that holds "update" or
                // "preview" also sends its task to removal.
                if (progress.tag.contains("update") || progress.tag.contains("preview")) {
                    update_downloadTasks.add(downloadTask);
                    continue;
                }

                // 总大小已知且未完成的任务置为暂停状态
                if (progress.currentSize >= 0 && progress.totalSize > 0 && progress.status != Progress.FINISH) {
                    // Only the in-memory status changes here. Tasks with totalSize 0 or below, or
                    // already FINISH, keep their stored status.
                    progress.status = Progress.PAUSE;
                }
            }

            if (!update_downloadTasks.isEmpty()) {
                for (DownloadTask task : update_downloadTasks) {
                    // The true argument also deletes each task's downloaded file.
                    task.remove(true);
                }
                update_downloadTasks.clear();
            }

            // 删除预览资源目录
            IOUtils.delFileOrFolder(FileUtils.getOutputMediaFileDir(6));
        });
    }

    /**
     * 恢复对应用户的下载任务
     */
    public void restoreUserTask(int memberId) {
        // 清空数据
        if (null != curUserTaskMap) {
            // Drops the previous member's entries before the map is refilled for memberId.
            curUserTaskMap.clear();
        }

        Map<String, DownloadTask> taskMap = OkDownload.getInstance().getTaskMap();
        if (null == taskMap || taskMap.isEmpty()) {
            Logger.i(TAG, "restoreUserTask##taskMap isEmpty.");
            return;
        }

        for (DownloadTask downloadTask : taskMap.values()) {
            // Tasks without extra2 are skipped. request always sets extra2 to a UserInfoTask
            // holding the member id.
            if (null != downloadTask.progress.extra2) {
                UserInfoTask userInfoTask = (UserInfoTask) downloadTask.progress.extra2;
                // The install-APK tag is built from the signed-in member's id, not from memberId.
                // Preview tasks are kept, and any tag containing "update" is left out.
                if (userInfoTask.getUserId() == memberId && !downloadTask.progress.tag.contains(getInstallApkTag()) && !downloadTask.progress.tag.contains("update")) {
                    curUserTaskMap.put(downloadTask.progress.tag, downloadTask);
                }
            }
        }

        Logger.d(TAG, "restoreUserTask size:" + curUserTaskMap.size() + " memberId:" + memberId);
    }

    public void reset() {
        curUserTaskMap.clear();
    }

    /**
     * A null task is ignored. Otherwise it leaves the map first, and then OkDownload removes it,
     * with its file when isDeleteFile is true.
     */
    public void remove(DownloadTask downloadTask, boolean isDeleteFile) {
        if (null != downloadTask) {
            if (getUserTaskMap().containsKey(downloadTask.progress.tag)) {
                getUserTaskMap().remove(downloadTask.progress.tag);
            }

            downloadTask.remove(isDeleteFile);
        }
    }

    /**
     * Removes every task in the map whatever its member. memberId only picks which personal folder
     * is deleted afterwards.
     */
    public void removeAll(int memberId, boolean isDeleteFile) {
        for (DownloadTask downloadTask : getUserTaskMap().values()) {
            downloadTask.remove(isDeleteFile);
        }

        getUserTaskMap().clear();

        // 删除个人目录
        IOUtils.delFileOrFolder(FileUtils.getOutputMediaFileDir(3, "" + memberId));

        // 删除预览资源目录
        IOUtils.delFileOrFolder(FileUtils.getOutputMediaFileDir(6));
    }

    /**
     * Returns the live map itself, so changes made by callers change this singleton's state.
     */
    public ConcurrentHashMap<String, DownloadTask> getUserTaskMap() {
        return curUserTaskMap;
    }

    public DownloadTask getUserTask(String taskTag) {
        return curUserTaskMap.get(taskTag);
    }

    /**
     * @return 获取某课件任务的下载目录
     */
    public String getFolder(GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean) {
        // lessonId 0 selects the preview tag. For member 12 and path "a/b" that is
        // "12-preview_a/b"; otherwise it is "12_a/b". The method returns null when no task with
        // that tag is in the map.
        final String tag;
        if (lessonsBean.getLessonId() == 0) {
            tag = getPreviewResourceTag(lessonsBean.getResourcePath());
        } else {
            tag = getResourceTag(lessonsBean.getResourcePath());
        }

        DownloadTask downloadTask = OkDownloadUtils.getInstance().getUserTask(tag);
        if (null != downloadTask) {
            return downloadTask.progress.folder;
        }

        return null;
    }

    /**
     * Picks the preview folder (type 6) for tags containing "preview" and the personal folder
     * (type 3) for all others, each under the member id. It then builds and saves a GET download
     * task. No start call is made here.
     */
    public static DownloadTask request(@NonNull String downloadUrl, @NonNull String tag, Serializable extra1) {
        final String dirPath;
        if (tag.contains("preview")) {
            dirPath = FileUtils.getOutputMediaFileDir(6, "" + UserInfoManager.getInstance().getUserInfo().getMemberId()).getAbsolutePath();
        } else {
            dirPath = FileUtils.getOutputMediaFileDir(3, "" + UserInfoManager.getInstance().getUserInfo().getMemberId()).getAbsolutePath();
        }

        // setFolder is global to OkDownload, so it must run before OkDownload.request for the new
        // task to use this folder.
        OkDownload.getInstance().setFolder(dirPath);

        GetRequest<File> request = OkGo.get(downloadUrl);
        UserInfoTask userInfoTask = new UserInfoTask(UserInfoManager.getInstance().getUserInfo().getMemberId());

        // Without extra1, the task is saved with extra2 alone.
        if (null == extra1) {
            DownloadTask downloadTask = OkDownload.request(tag, request)
                    .extra2(userInfoTask)
                    .save();

            OkDownloadUtils.getInstance().getUserTaskMap().put(tag, downloadTask);

            return downloadTask;
        }

        DownloadTask downloadTask = OkDownload.request(tag, request)
                .extra1(extra1)
                .extra2(userInfoTask)
                .save();

        OkDownloadUtils.getInstance().getUserTaskMap().put(tag, downloadTask);

        return downloadTask;
    }

    /**
     * For member 12, version 3 and path "x.zip" this gives "12-update-3_x.zip".
     */
    public static String getResourceUpdateTag(String resourcePath, int resourceVersion) {
        return UserInfoManager.getInstance().getUserInfo().getMemberId() + "-update-" + resourceVersion + "_" + resourcePath;
    }

    /**
     * For member 12 and path "x.zip" this gives "12_x.zip".
     */
    public static String getResourceTag(String resourcePath) {
        return UserInfoManager.getInstance().getUserInfo().getMemberId() + "_" + resourcePath;
    }

    /**
     * For member 12 and path "x.zip" this gives "12-preview_x.zip".
     */
    public static String getPreviewResourceTag(String resourcePath) {
        return UserInfoManager.getInstance().getUserInfo().getMemberId() + "-preview_" + resourcePath;
    }

    /**
     * This gives "12-preview-update-3_x.zip", which contains both "preview" and "update", so
     * restoreAllTask removes it either way.
     */
    public static String getPreviewResourceUpdateTag(String resourcePath, int resourceVersion) {
        return UserInfoManager.getInstance().getUserInfo().getMemberId() + "-preview-update-" + resourceVersion + "_" + resourcePath;
    }

    /**
     * For member 12 this gives "12_AppUpgradeManager".
     */
    public static String getInstallApkTag() {
        return UserInfoManager.getInstance().getUserInfo().getMemberId() + "_" + AppUpgradeManager.class.getSimpleName();
    }
}
