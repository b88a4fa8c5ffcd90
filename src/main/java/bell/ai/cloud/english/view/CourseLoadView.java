/*
 * Shows a course's download, unzip and load progress as an overlay, and hands the lesson to a
 * listener once its files are ready. showLoad picks a download tag from the update type and lesson
 * id, then either reuses the matching OkDownloadUtils task or creates one. It registers an inner
 * listener whose callbacks move the progress thumb and title text. On finish the zip is unzipped
 * on a background executor; for an increment update the base task's stored lesson gets the new
 * version before downloadFinish runs on the UI thread. hideLoad detaches the listener, resumes a
 * task this view paused and resets the bar, while the restart button and error panels branch on
 * the shared updateType and isLoading flags.
 */
package bell.ai.cloud.english.view;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask.ResponseParams;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.LivePageUtils;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.manager.DialogManager;

import com.bumptech.glide.Glide;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.utils.HttpUtils;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 资源加载页面
 */
public class CourseLoadView extends ConstraintLayout {
    public final String TAG = getClass().getSimpleName();
    private ConstraintLayout container;
    private TextView title;
    private ProgressBar mProgressBar;
    /**
     * 进度模拟icon
     */
    private ImageView progressThumb;
    /**
     * 加载动画icon
     */
    private ImageView anim_logo;
    private ConstraintLayout errorContainer;
    private TextView errorTitle;
    private Button btn_restart;
    private ConstraintLayout loadContainer;
    /**
     * 返回按钮
     */
    private ImageView img_back;
    /**
     * 更新下载类型：
     * 0，无需下载，直接加载；
     * 1，是资源下载；
     * 2，是增量更新；
     */
    private int updateType = -1;
    /**
     * Set true once the download is done and loading has begun, including during unzip; the
     * restart button then only repeats downloadFinish instead of downloading, and
     * showLoadErrorContainer acts only while it is true or no download is needed. hideLoad and a
     * failed unzip reset it to false.
     */
    private boolean isLoading = false;
    private LessonsBean lessonsBean;
    private ResponseParams incrementResource;
    /**
     * Tag of the current download task, built in showLoad; it is also the listener's tag, from
     * which onFinish parses the folder name and, for updates, the version.
     */
    private String taskTag;
    private DownloadTask downloadTask;
    /**
     * Another loading task that showLoad paused so the current one could run; continuePauseTask
     * starts it again after this download finishes or on hideLoad.
     */
    private DownloadTask pauseDownloadTask;
    /**
     * Listener for the current task, recreated on every showLoad and cleared in hideLoad.
     */
    private CourseProgressLoadListener CourseProgressLoadListener;
    private CourseLoadViewListener mListener;
    private LinearLayout loadingContainer;

    public CourseLoadView(Context context) {
        this(context, null);
    }

    public CourseLoadView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CourseLoadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this view itself, so container and the plain
        // findViewById calls below search the same tree.
        container = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_course_load, this, true);
        title = container.findViewById(R.id.view_course_load_tv_title);
        mProgressBar = container.findViewById(R.id.view_course_load_progressBar);
        progressThumb = container.findViewById(R.id.view_course_load_progress_thumb);
        anim_logo = container.findViewById(R.id.view_course_load_img_thumb_load);
        Glide.with(getContext()).asGif().load(R.mipmap.icon_course_load).into(anim_logo);

        errorContainer = findViewById(R.id.view_course_load_errorContainer);
        loadContainer = findViewById(R.id.view_course_load_loadContainer);
        errorTitle = findViewById(R.id.view_course_load_errorContainer_title);
        btn_restart = findViewById(R.id.view_course_load_errorContainer_btn_restart);
        img_back = findViewById(R.id.view_course_load_img_back);
        loadingContainer = findViewById(R.id.view_course_loadContainer);

        // The checks run in order: with no network nothing happens; if the download already
        // finished only the load is retried; if no download is needed the loading panel is shown
        // and the load retried; otherwise the existing task is restarted or started.
        btn_restart.setOnClickListener((v) -> {
            if (!DeviceUtil.checkNetwork()) {
                return;
            }
            if (isLoading && mListener != null) {
                errorContainer.setVisibility(GONE);
                loadContainer.setVisibility(VISIBLE);
                mListener.downloadFinish(lessonsBean);
                return;
            }
            //不走下载，直接加载
            if (updateType == LivePageUtils.UPDATE_TYPE_NONE && mListener != null) {
                Logger.d(TAG, "loading.");
                errorContainer.setVisibility(GONE);
                loadContainer.setVisibility(GONE);
                loadingContainer.setVisibility(VISIBLE);
                mListener.downloadFinish(lessonsBean);
                return;
            }
            if (downloadTask != null) {
                // A task in any other status, such as loading, waiting or finished, is reset to
                // zero and downloaded again, while an errored, paused or never-started task is
                // simply started.
                if (downloadTask.progress.status != Progress.ERROR && downloadTask.progress.status != Progress.PAUSE && downloadTask.progress.status != Progress.NONE) {
                    refreshProgressThumb(0);
                    //重置状态直接重新下载
                    downloadTask.restart();
                } else {
                    //此时是错误状态或者用户点击暂停的状态
                    downloadTask.start();
                }
            }
            // The progress panel is shown even when downloadTask is null.
            errorContainer.setVisibility(GONE);
            loadContainer.setVisibility(VISIBLE);
        });
        img_back.setOnClickListener((view) -> {
            // An unfinished download is paused rather than left running when the activity
            // finishes.
            if (downloadTask != null && downloadTask.progress.status != Progress.FINISH) {
                downloadTask.pause();
            }
            // hideLoad runs before finish so the listener is unregistered and any task this view
            // paused is started again.
            hideLoad();
            ((Activity) view.getContext()).finish();
        });
    }

    public CourseLoadViewListener getListener() {
        return mListener;
    }

    public void setListener(CourseLoadViewListener mListener) {
        this.mListener = mListener;
    }

    /**
     * 显示页面
     *
     * @param lessonsBean          课程请求数据
     * @param incrementResource    增量更新数据
     */
    public void showLoad(LessonsBean lessonsBean, int updateType, ResponseParams incrementResource) {
        this.lessonsBean = lessonsBean;
        this.updateType = updateType;
        this.incrementResource = incrementResource;
        if (this.incrementResource != null) {
            Logger.d(TAG, "showLoad##incrementResource验证：getResourcePath: " + (this.incrementResource.getResourcePath() == this.lessonsBean.getResourcePath()) + " getResourceVersion:" + (this.incrementResource.getResourceVersion() == this.lessonsBean.getResourceVersion()));
        }
        setVisibility(VISIBLE);
        // With no download needed only the loading panel is shown; no task is looked up, taskTag
        // is left unchanged and downloadFinish is not called here.
        if (updateType == LivePageUtils.UPDATE_TYPE_NONE) {
            Logger.d(TAG, "loading.");
            errorContainer.setVisibility(GONE);
            loadContainer.setVisibility(GONE);
            loadingContainer.setVisibility(VISIBLE);
            return;
        } else {
            errorContainer.setVisibility(GONE);
            loadContainer.setVisibility(VISIBLE);
            loadingContainer.setVisibility(GONE);
        }
        // Lesson id 0 marks a preview lesson, which uses the preview variants of the tags below.
        if (lessonsBean.getLessonId() == 0) {
            Logger.d(TAG, "isPreview!!!");
        }
        // Increment tags include the increment's resource path and version, so each new version
        // gets its own task; full-download tags use only the lesson's resource path. For example,
        // a lesson with id 0 and an increment update type uses getPreviewResourceUpdateTag(path,
        // version).
        if (updateType == LivePageUtils.UPDATE_TYPE_INCREMENT) {
            if (lessonsBean.getLessonId() == 0) {
                taskTag = OkDownloadUtils.getPreviewResourceUpdateTag(this.incrementResource.getResourcePath(), this.incrementResource.getResourceVersion());
            } else {
                taskTag = OkDownloadUtils.getResourceUpdateTag(this.incrementResource.getResourcePath(), this.incrementResource.getResourceVersion());
            }
        } else {
            if (lessonsBean.getLessonId() == 0) {
                taskTag = OkDownloadUtils.getPreviewResourceTag(lessonsBean.getResourcePath());
            } else {
                taskTag = OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath());
            }
        }
        // Returns the task already stored under this tag, or null if none exists yet.
        downloadTask = OkDownloadUtils.getInstance().getUserTask(taskTag);
        // The listener carries taskTag, and onFinish reads the folder name and version back from
        // it.
        CourseProgressLoadListener = new CourseProgressLoadListener(taskTag);
        if (downloadTask == null) {//每次都是一个新的tag,第一次下载或增量更新
            Logger.d(TAG, "new.");
            if (updateType == LivePageUtils.UPDATE_TYPE_INCREMENT) {
                // An increment downloads incrementResource.getResource() with the increment data
                // as extra; a full download stores lessonsBean as extra, which a later increment's
                // onFinish reads back as the base lesson.
                createTask(incrementResource.getResource(), incrementResource);
            } else {
                createTask(lessonsBean.getZipDownloadUrl(), lessonsBean);
            }
        } else {
            Logger.d(TAG, "old.");
            if (downloadTask.progress.status != Progress.FINISH) {
                // 补偿进度条
                if (downloadTask.listeners.containsKey(taskTag)) {
                    downloadTask.unRegister(CourseProgressLoadListener);
                }
                downloadTask.register(CourseProgressLoadListener);
                // A task that is not loading is paused, given priority 1, saved and started, to
                // move it ahead of other queued tasks.
                if (downloadTask.progress.status != Progress.LOADING) {
                    downloadTask.pause();
                    // 提高下载优先级
                    downloadTask.priority(1).save().start();
                }
                // 暂停其他下载中的任务
                if (downloadTask.progress.status == Progress.WAITING) {
                    // If the task is still waiting after being started, the first other task that
                    // is actively loading is paused and remembered, so at most one task is paused
                    // per showLoad.
                    ConcurrentHashMap<String, DownloadTask> downloadTasks = OkDownloadUtils.getInstance().getUserTaskMap();
                    for (DownloadTask task : downloadTasks.values()) {
                        if (task.progress.tag.equals(taskTag)) {
                            continue;
                        }
                        if (task.progress.status != Progress.LOADING) {
                            continue;
                        }
                        Logger.d(TAG, "pause one downloadTask.");
                        task.pause();
                        pauseDownloadTask = task;
                        break;
                    }
                }
                // The fraction, from 0 to 1, is scaled to the bar's units; for example, 0.375
                // becomes 3750.
                refreshProgressThumb((int) (downloadTask.progress.fraction * 10000));
            } else {
                //当前已经下载完成不需要进行后续操作
                if (mListener != null) {
                    // An already finished task skips the unzip step and goes straight to the load phase.
                    isLoading = true;
                    mListener.downloadFinish(lessonsBean);
                }
                refreshProgressThumb(10000);
            }
        }
    }

    private void createTask(String url, Serializable extra1) {
        // Depends on taskTag and CourseProgressLoadListener, which showLoad sets before calling
        // this.
        downloadTask = OkDownloadUtils.request(url, taskTag, extra1);
        downloadTask.register(CourseProgressLoadListener).start();
    }

    private void continuePauseTask() {
        // There is nothing to resume if no task was paused or it finished meanwhile; the field is
        // then cleared so the task is resumed at most once.
        if (pauseDownloadTask == null || pauseDownloadTask.progress.status == Progress.FINISH) {
            return;
        }
        // 恢复其他暂停的任务
        pauseDownloadTask.start();
        Logger.d(TAG, "continuePauseTask.");
        pauseDownloadTask = null;
    }

    public void hideLoad() {
        // The listener is cleared early, so an unzip still running in the background finds
        // mListener null and does not call downloadFinish or show an error.
        isLoading = false;
        setListener(null);
        continuePauseTask();
        if (downloadTask != null) {
            downloadTask.unRegister(CourseProgressLoadListener);
        }
        CourseProgressLoadListener = null;
        downloadTask = null;
        // Resetting to 0 also rewrites the title text according to the current updateType.
        refreshProgressThumb(0);
        setVisibility(GONE);
    }

    public void showErrorContainer() {
        // Only a full download gets the download message; an increment and the no-download case
        // both get the update message.
        if (updateType == LivePageUtils.UPDATE_TYPE_DOWNLOAD) {
            errorTitle.setText("课程下载过程中遇到问题，请重新下载!");
        } else {
            errorTitle.setText("课程更新过程中遇到问题，请重新下载更新!");
        }
        btn_restart.setText("重新下载");
        errorContainer.setVisibility(VISIBLE);
        loadContainer.setVisibility(GONE);
    }

    public void showLoadErrorContainer() {
        // While a download is still running, load errors are ignored; the panel appears only after
        // the download finished or when none was needed.
        if (!isLoading && updateType != LivePageUtils.UPDATE_TYPE_NONE) {
            return;
        }
        errorTitle.setText("课程加载过程中遇到问题，请重新加载!");
        btn_restart.setText("重新加载");
        errorContainer.setVisibility(VISIBLE);
        loadContainer.setVisibility(GONE);
        loadingContainer.setVisibility(GONE);
    }

    /**
     * Bound to one task tag; it forwards download events to the progress views and starts the
     * unzip when the download finishes.
     */
    private class CourseProgressLoadListener extends DownloadListener {
        public CourseProgressLoadListener(Object tag) {
            super(tag);
        }

        @Override
        public void onStart(Progress progress) {
            // A started download hides any earlier error panel and shows the progress panel again.
            errorContainer.setVisibility(GONE);
            loadContainer.setVisibility(VISIBLE);
            refreshProgressThumb((int) (progress.fraction * 10000));
        }

        @Override
        public void onProgress(Progress progress) {
            refreshProgressThumb((int) (progress.fraction * 10000));
        }

        @Override
        public void onError(Progress progress) {
            // After 2000 ms the network is checked. On Wi-Fi the task is started again, with a
            // toast if the connection began on mobile data. On another connection, a dialog may
            // first ask whether to continue. With no network the download error panel is shown.
            MainHandler.getInstance().postDelayed(() -> {
                if (NetworkMonitorHelper.getInstance().isNetworkConnected()) {
                    if (NetworkMonitorHelper.getInstance().getConnectType() == ConnectivityManager.TYPE_WIFI) {
                        if (NetworkMonitorHelper.getInstance().getInitConnectType() == ConnectivityManager.TYPE_MOBILE) {
                            ToastUtil.showToast(getContext(), "切换到wifi下载");
                        }
                        // Only an errored or never-started task is started, so a task that is
                        // already running or paused is left alone.
                        if (downloadTask != null && (downloadTask.progress.status == Progress.ERROR || downloadTask.progress.status == Progress.NONE)) {
                                downloadTask.start();
                        }
                    } else {
                        if (NetworkMonitorHelper.getInstance().isShow4GWarnDialog()) {
                            DialogManager.getInstance().showTextDialog(getContext(), "当前正在使用移动数据流量，是否继续下载？", "继续下载", "取消下载", (yesView) -> {
                                if (downloadTask != null && (downloadTask.progress.status == Progress.ERROR || downloadTask.progress.status == Progress.NONE)) {
                                    downloadTask.start();
                                }
                            }, (view) -> {
                                // Cancelling acts like the back button: it pauses the download,
                                // hides the view and finishes the activity.
                                img_back.callOnClick();
                            });
                        } else {
                            if (downloadTask != null && (downloadTask.progress.status == Progress.ERROR || downloadTask.progress.status == Progress.NONE)) {
                                downloadTask.start();
                            }
                        }
                    }
                }  else {
                    showErrorContainer();
                }
            }, 2000);
        }

        @Override
        public void onFinish(File file, Progress progress) {
            Logger.d(TAG, "下载完成:" + file.getAbsolutePath() + ", tag:" + progress.tag + ". 开始解压...");
            //一个下载完成后，恢复之前被暂停的任务
            continuePauseTask();
            title.setText("正在加载课件资源，请稍后...");
            // Set before the unzip, so a restart tap during the unzip calls downloadFinish instead
            // of downloading again.
            isLoading = true;
            // The unzip runs on the shared executor, away from the UI thread, and every result is
            // posted back with HttpUtils.runOnUiThread.
            DeviceUtil.EXECUTORS.execute(() -> {
                try {
                    // tag is the taskTag this listener was created with. The folder name is
                    // everything after the first '_', so a tag "a_b_c" unzips into
                    // progress.folder/b_c.
                    String desTag = (String) tag;
                    //取出tag相对应的文件夹名称
                    String resourcePath = desTag.substring(desTag.indexOf("_")  + 1);
                    //文件夹名称 + 文件夹绝对路径
                    String outPathString = progress.folder + File.separator + resourcePath;
                    Logger.d(TAG, "Unzip directory:" + outPathString);
                    // -1 marks a full download; only tags that contain "update" carry a version.
                    int resourceVersion = -1;
                    if (desTag.contains("update")) {
                        // The version is the text between the last '-' and the first '_'. If the
                        // last '-' comes after the first '_', or the text is not a number, the
                        // error container is shown instead of calling downloadFinish.
                        resourceVersion = Integer.parseInt(desTag.substring(desTag.lastIndexOf("-") + 1, desTag.indexOf("_")));
                        Logger.d(TAG, "increment update version:" + resourceVersion);
                    }
                    //zip包路径 + 解压路径
                    FileUtils.UnZipFolder(progress.filePath, outPathString);
                    //增量更新文件id，为-1时，不执行增量更新版本替换
                    if (resourceVersion == -1) {
                        Logger.d(TAG, "no increment update.");
                        HttpUtils.runOnUiThread(() -> {
                            if (mListener != null) {
                                mListener.downloadFinish(lessonsBean);
                            }
                        });
                        return;
                    }
                    //更换资源包名
                    String lastTag;
                    // Rebuilds the tag of the full download for the same folder, as a preview or a
                    // normal tag, to find the base task.
                    if (desTag.contains("preview")) {
                        lastTag = OkDownloadUtils.getPreviewResourceTag(resourcePath);
                    } else {
                        lastTag = OkDownloadUtils.getResourceTag(resourcePath);
                    }
                    DownloadTask downloadTask = OkDownloadUtils.getInstance().getUserTask(lastTag);
                    // If the base task or its extra is missing, neither downloadFinish nor the
                    // error panel is reached, and the view keeps showing loading.
                    if (downloadTask != null && downloadTask.progress.extra1 != null) {
                        // The base task's extra1 is the LessonsBean that createTask stored for the
                        // full download.
                        LessonsBean lastLessonBean = (LessonsBean) downloadTask.progress.extra1;
                        // The new version is written into the base task's saved extra, so the
                        // stored lesson now refers to the updated resources.
                        lastLessonBean.setResourceVersion(resourceVersion);
                        downloadTask.extra1(lastLessonBean).save();
                        //删除增量更新的下载任务及zip包
                        OkDownloadUtils.getInstance().remove(OkDownloadUtils.getInstance().getUserTask(desTag), true);
                        // The listener receives the base lesson with its new version, not the
                        // lesson passed to showLoad.
                        lessonsBean = lastLessonBean;
                        HttpUtils.runOnUiThread(() -> {
                            if (mListener != null) {
                                mListener.downloadFinish(lessonsBean);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure, such as an unreadable version or a failed unzip, resets
                    // isLoading and shows the error panel, but only while a listener is still set.
                    e.printStackTrace();
                    HttpUtils.runOnUiThread(() -> {
                        if (mListener != null) {
                            isLoading = false;
                            showErrorContainer();
                        }
                    });
                }
            });
        }

        @Override
        public void onRemove(Progress progress) {

        }
    }

    /**
     * 刷新进度条
     *
     * @param progressValue Progress.fraction * 10000
     */
    private void refreshProgressThumb(int progressValue) {
        this.post(() -> {
            // The thumb margin is (bar width - 10) * value / max; for example, width 510, max
            // 10000 and value 5000 give 250 px. It is posted so the measured width is available
            // after layout.
            int progressBarWidth = mProgressBar.getMeasuredWidth() - 10;
            LayoutParams thumbsLayoutParams = (LayoutParams) progressThumb.getLayoutParams();
            int thumbMarginLeft = progressBarWidth * progressValue / mProgressBar.getMax();
            thumbsLayoutParams.setMargins(thumbMarginLeft, 0, 0, 0);
            progressThumb.setLayoutParams(thumbsLayoutParams);
        });
        // Integer percent; for example, 3750 * 100 / 10000 gives 37.
        String progressTxt = progressValue * 100 / mProgressBar.getMax() + "%";
        // A full bar shows the loading text instead of a percentage.
        if (progressValue == mProgressBar.getMax()) {
            progressTxt = "正在加载课件资源，请稍后...";
        } else {
            // With updateType still -1, the default case leaves only the bare percentage.
            switch (updateType) {
                case LivePageUtils.UPDATE_TYPE_NONE:
                    progressTxt = "正在加载课件资源，请稍后...";
                    break;
                case LivePageUtils.UPDATE_TYPE_DOWNLOAD:
                    progressTxt = "课程下载中" + progressTxt;
                    break;
                case LivePageUtils.UPDATE_TYPE_INCREMENT:
                    progressTxt = "课程更新中" + progressTxt;
                    break;
                default:
                    break;
            }
        }
        title.setText(progressTxt);
        mProgressBar.setProgress(progressValue);
    }

    /**
     * 下载完成回调
     */
    public interface CourseLoadViewListener {
        /**
         * Called on the UI thread; after an increment update it receives the base lesson with its
         * updated version.
         */
        void downloadFinish(LessonsBean lessonsBean);
    }
}
