/*
 * Shows the lessons of one course catalog in a two-column grid and drives their zip downloads
 * through OkDownloadUtils, where each lesson's task is looked up by a tag built from its resource
 * path. The catalog arrives as a Serializable intent extra. The lesson list is built only after
 * the download permissions are granted; until then lessonsBeans is null and the click and network
 * handlers return early. One button toggles between download-all and pause-all, and its label is
 * both the shown state and the switch that picks the action, so showButtonText runs after each
 * change. Commands from elsewhere refresh the grid or the button, or restart failed tasks when the
 * network returns.
 */
package bell.ai.cloud.english.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.adapter.DownloadItemAdapter;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.MainHandler;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.SpaceItemDecoration;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ThrottleUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.manager.DialogManager;

import com.lzy.okgo.model.Progress;
import com.lzy.okserver.download.DownloadTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.jessyan.autosize.internal.CustomAdapt;

/**
 * 下载详情页面
 */
public class DownloadDetailActivity extends MainBaseActivity implements CustomAdapt {
    private ImageView img_back;
    private TextView tv_title;
    private TextView tv_allDownloadTitle;
    private FrameLayout allDownloadContainer;
    private RecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private DownloadItemAdapter downloadItemAdapter;
    public final String TAG = this.getClass().getSimpleName();
    /**
     * Lessons of the catalog with origin 1 removed. It is null until requestPermissionSuccess and
     * becomes null again in onDestroy.
     */
    private List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> lessonsBeans;
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean mCatalogsBean;
    /**
     * Set by networkCheckRunnable when the network is still down 2.5 s after a disconnect event.
     * The next wifi event consumes it, clearing it instead of restarting failed tasks.
     */
    private boolean isCloseNetwork;
    /**
     * Tasks in ERROR state collected on the latest mobile or wifi event. It is reset on every
     * network event, so a disconnect event leaves it null.
     */
    private List<DownloadTask> handleTasks = null;
    /**
     * Re-checks connectivity after the delay, so a drop that recovers within 2.5 s never sets the
     * flag.
     */
    private final Runnable networkCheckRunnable = () -> {
        if (!DeviceUtil.checkNetwork()) {
            isCloseNetwork = true;
        }
    };

    /**
     * 跳转方法
     */
    public static void gotoPage(Context mContext, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean) {
        // The catalog must be Serializable for putExtra. initData reads it back under the same key
        // and closes the page if it is missing.
        Intent intent = new Intent(mContext, DownloadDetailActivity.class);
        intent.putExtra("catalogsBean", catalogsBean);
        mContext.startActivity(intent);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_download_detail;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.activity_download_tv_title);
        allDownloadContainer = (FrameLayout) findViewById(R.id.activity_download_allDownloadContainer);
        img_back = (ImageView) findViewById(R.id.activity_download_img_back);
        mRecyclerView = (RecyclerView) findViewById(R.id.activity_download_recyclerView);
        tv_allDownloadTitle = (TextView) findViewById(R.id.activity_download_allDownloadContainer_title);
        img_back.setOnClickListener(view -> {
            finish();
        });
        // No network or no lessons ends the tap silently, and the throttle check can drop a
        // repeated tap before the URL scan and the action run.
        allDownloadContainer.setOnClickListener(view -> {
            if (!DeviceUtil.checkNetwork()) {
                return;
            }
            if (lessonsBeans == null || lessonsBeans.isEmpty()) {
                Logger.e(TAG, "无课节资源");
                return;
            }
            if (ThrottleUtils.intercept(400)) {
                return;
            }
            if (isAllDownloadUrlNull(lessonsBeans)) {
                ToastUtil.showToast(this, "课程内容正在制作中，请耐心等待");
                return;
            }
            // The action is picked from the current label text, so the label must match the task
            // states; a label equal to neither string does nothing.
            if (tv_allDownloadTitle.getText().toString().equals("全部下载")) {
                allDownload();
            } else if (tv_allDownloadTitle.getText().toString().equals("全部暂停")) {
                allPause();
            }
        });

    }

    /**
     * Returns true only if no lesson has a non-empty zip URL; for example, three lessons with a
     * URL on just one give false. An empty list would give true, but the click handler returns
     * before calling this.
     */
    private boolean isAllDownloadUrlNull(List<GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean> lessonsBeans) {
        boolean result = true;
        for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean : lessonsBeans) {
            if (!StringUtils.isEmpty(lessonsBean.getZipDownloadUrl())) {
                result = false;
            }
        }
        return result;
    }


    /**
     * 下载全部课程
     */
    private void allDownload() {
        // Collects the tasks that still need work. Lessons with no resource path, origin 1 or no
        // zip URL are skipped, and a lesson with no task gets a new request. An existing task is
        // reused unless it is FINISH or LOADING. For example, with one FINISH task, one PAUSE task
        // and one lesson without a task, two tasks are gathered: the paused one and a new request.
        final List<DownloadTask> newTasks = new ArrayList<>();
        for (int i = 0; i < lessonsBeans.size(); i++) {
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean = lessonsBeans.get(i);
            // 过滤资源路径为空或origin为1的课节
            if (StringUtils.isEmpty(lessonsBean.getResourcePath()) || lessonsBean.getOrigin() == 1) {
                continue;
            }
            // 过滤下载地址为空的
            if (StringUtils.isEmpty(lessonsBean.getZipDownloadUrl())) {
                continue;
            }
            DownloadTask downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
            if (downloadTask == null) {
                DownloadTask requestDownloadTask = OkDownloadUtils.request(lessonsBean.getZipDownloadUrl(), OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()), lessonsBean);
                newTasks.add(requestDownloadTask);
            } else {
                if (downloadTask.progress.status == Progress.FINISH) {
                    //下载完成的不处理
                } else if (downloadTask.progress.status == Progress.LOADING) {
                    // 正在下载的不处理
                } else {
                    newTasks.add(downloadTask);
                }
            }
        }
        if (!newTasks.isEmpty()) {
            // Nothing has started when the mobile-data dialog shows. Confirming starts every
            // gathered task. Cancelling removes, on a background executor, only the tasks still in
            // NONE, and leaves paused or failed ones in place.
            if (NetworkMonitorHelper.getInstance().isShow4GWarnDialog()) {
                //弹出流量提示弹窗
                DialogManager.getInstance().showTextDialog(this, "当前正在使用移动数据流量，是否继续下载？", "仍然下载", "取消下载",
                        yesView -> {
                            downloadItemAdapter.notifyDataSetChanged();
                            for (DownloadTask downloadTask : newTasks) {
                                downloadTask.start();
                            }
                            //改变按钮状态
                            showButtonText();
                        }, noView -> {
                            DeviceUtil.EXECUTORS.execute(() -> {
                                for (DownloadTask task : newTasks) {
                                    if (task.progress.status == Progress.NONE) {
                                        OkDownloadUtils.getInstance().remove(task, true);
                                    }
                                }
                            });
                        });
            } else {
                for (DownloadTask downloadTask : newTasks) {
                    downloadTask.start();
                }
                downloadItemAdapter.notifyDataSetChanged();
                //改变按钮状态
                showButtonText();
            }
        } else {
            // Reached when every eligible lesson is FINISH or LOADING, or when no lesson is
            // eligible.
            ToastUtil.showToast(MainApplication.getContext(), "课程已全部下载完成");
        }
    }

    /**
     * 暂停全部下载
     */
    private void allPause() {
        // Uses the same lesson filters as allDownload and pauses every existing task that is not
        // FINISH, whatever its other state.
        for (int i = 0; i < lessonsBeans.size(); i++) {
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean = lessonsBeans.get(i);
            // 过滤资源路径为空或origin为1的课节
            if (StringUtils.isEmpty(lessonsBean.getResourcePath()) || lessonsBean.getOrigin() == 1) {
                continue;
            }
            // 过滤下载地址为空的
            if (StringUtils.isEmpty(lessonsBean.getZipDownloadUrl())) {
                continue;
            }
            DownloadTask downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
            if (downloadTask != null && downloadTask.progress.status != Progress.FINISH) {
                downloadTask.pause();
            }
        }
        // The grid and label are refreshed after pausing so the button reflects the paused tasks.
        downloadItemAdapter.notifyDataSetChanged();
        //改变按钮状态
        showButtonText();
    }

    /**
     * 显示正确的按钮状态
     */
    private void showButtonText() {
        // The label is computed from the user tasks of this catalog's lessons only. An
        // empty map, any NONE/ERROR/PAUSE task, or every task being FINISH gives the download-all
        // text. Otherwise some task is still active and the pause-all text is shown. For example,
        // with 3 tasks, 2 FINISH and 1 LOADING, the result is pause-all.
        Map<String, DownloadTask> downloadTaskMap = getCatalogTaskMap();
        if (downloadTaskMap == null || downloadTaskMap.isEmpty()) {
            tv_allDownloadTitle.setText("全部下载");
            return;
        }
        for (DownloadTask downloadTask : downloadTaskMap.values()) {
            if (downloadTask.progress.status == Progress.NONE || downloadTask.progress.status == Progress.ERROR || downloadTask.progress.status == Progress.PAUSE) {
                tv_allDownloadTitle.setText("全部下载");
                return;
            }
        }
        List<DownloadTask> finishTasks = new ArrayList<>();
        for (DownloadTask downloadTask : downloadTaskMap.values()) {
            if (downloadTask.progress.status == Progress.FINISH) {
                finishTasks.add(downloadTask);
            }
        }
        // finishTasks is a subset of the map, so >= holds only when every task is FINISH; a fully
        // downloaded catalog offers download-all again.
        if (finishTasks.size() >= downloadTaskMap.size()) {
            tv_allDownloadTitle.setText("全部下载");
            return;
        } else {
            tv_allDownloadTitle.setText("全部暂停");
        }
    }

    /**
     * Keys are resource tags, so lessons that share a resource path collapse to one entry. Lessons
     * without a path or without a registered task are left out, and a null list gives an empty
     * map.
     */
    private Map<String, DownloadTask> getCatalogTaskMap() {
        Map<String, DownloadTask> result = new HashMap<>();
        if (lessonsBeans == null) {
            return result;
        }
        for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean : lessonsBeans) {
            if (StringUtils.isEmpty(lessonsBean.getResourcePath())) {
                continue;
            }
            String tag = OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath());
            DownloadTask task = OkDownloadUtils.getInstance().getUserTask(tag);
            if (task != null) {
                result.put(tag, task);
            }
        }
        return result;
    }

    @Override
    protected void initData() {
        GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean) getIntent().getSerializableExtra("catalogsBean");
        if (catalogsBean == null) {
            ToastUtil.showToast(MainApplication.getContext(), "网络连接错误，请检查网络后重试");
            finish();
            return;
        }
        this.mCatalogsBean = catalogsBean;
        tv_title.setText(catalogsBean.getCatalogEnglishName());
        // The lesson list and adapter are set up in requestPermissionSuccess. Until that runs,
        // lessonsBeans stays null and the handlers return early.
        requestPermission(3, PermissionsUtils.DOWNLOAD_PAGE_PERMISSIONS);
    }

    @Override
    protected void requestPermissionSuccess(int requestCode) {
        super.requestPermissionSuccess(requestCode);
        // A fresh list is built on each call, leaving out origin 1 lessons as the download loops
        // do.
        lessonsBeans = new ArrayList<>();
        if (mCatalogsBean != null && mCatalogsBean.getLessons() != null && mCatalogsBean.getLessons().size() > 0) {
            for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean : mCatalogsBean.getLessons()) {
                // 过滤origin为1的课节
                if (lessonsBean.getOrigin() == 1) {
                    continue;
                }
                lessonsBeans.add(lessonsBean);
            }
        }
        gridLayoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        downloadItemAdapter = new DownloadItemAdapter(lessonsBeans);
        // The spacing values are 23 dp converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, ScreenUtil.dip2px(MainApplication.getContext(), 23), ScreenUtil.dip2px(MainApplication.getContext(), 23)));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(downloadItemAdapter);
        //改变按钮状态
        showButtonText();
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        if (command.getType().equals(BaseCommand.CommandType.downloadListRefresh.getValue())) {
            if (downloadItemAdapter != null) {
                downloadItemAdapter.notifyDataSetChanged();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.onNetworkStatus.getValue())) {
            // Network events are ignored before the list exists or when the catalog has no
            // lessons.
            if (lessonsBeans == null || lessonsBeans.isEmpty()) {
                return;
            }
            /**
             * 如果是断网(-1)，延时2.5s确认断网状态
             */
            if (command.getArg2() == -1) {
                // Removing the pending check from the shared handler leaves only the newest
                // delayed check.
                MainHandler.getInstance().removeCallbacks(networkCheckRunnable);
                MainHandler.getInstance().postDelayed(networkCheckRunnable, 2500);
            }
            // The list from an earlier event is discarded first, so only the errored tasks found
            // on this event are handled.
            if (handleTasks != null) {
                handleTasks.clear();
                handleTasks = null;
            }
            // 0: 移动网络, 1: wifi
            if (command.getArg2() == 0 || command.getArg2() == 1) {
                handleTasks = new ArrayList<>();
                for (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean : lessonsBeans) {
                    DownloadTask downloadTask = OkDownloadUtils.getInstance().getUserTask(OkDownloadUtils.getResourceTag(lessonsBean.getResourcePath()));
                    if (downloadTask != null && downloadTask.progress.status == Progress.ERROR) {
                        handleTasks.add(downloadTask);
                    }
                }
            }

            if (handleTasks == null || handleTasks.isEmpty()) {
                Logger.d(TAG, "no handle task.");
                return;
            }

            // On mobile data, failed tasks restart only if the user confirms the warning dialog;
            // when no warning is required they are left as they are. pendingTasks copies the list
            // because a later network event can clear handleTasks before the user taps.
            if (command.getArg2() == 0) {
                if (NetworkMonitorHelper.getInstance().isShow4GWarnDialog()) {
                    final List<DownloadTask> pendingTasks = new ArrayList<>(handleTasks);
                    DialogManager.getInstance().showTextDialog(this, "当前正在使用移动数据流量，是否继续下载？", "继续下载", "取消下载", yesView -> {
                        for (DownloadTask downloadTask : pendingTasks) {
                            downloadTask.start();
                        }
                    }, null);
                }
                return;
            }

            if (command.getArg2() == 1) {
                // The toast appears only when the connection type recorded at the start was mobile
                // (0).
                if (NetworkMonitorHelper.getInstance().getInitConnectType() == 0) {
                    ToastUtil.showToast(this, "切换到wifi下载");
                }
                // A confirmed outage before this wifi event consumes the flag and skips the
                // restart; otherwise each errored task is started again.
                if (isCloseNetwork) {
                    isCloseNetwork = false;
                } else {
                    for (DownloadTask downloadTask : handleTasks) {
                        downloadTask.start();
                    }
                }
                return;
            }
        } else if (command.getType().equals(BaseCommand.CommandType.refreshButtonStatus.getValue())) {
            //改变按钮状态
            showButtonText();
        }
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }


    @Override
    protected void onDestroy() {
        // Clearing the lists makes any later handler see null and return early. unRegister is
        // called only if the adapter was built, which needs the permissions to have been granted.
        super.onDestroy();
        mCatalogsBean = null;
        lessonsBeans = null;
        if (downloadItemAdapter != null) {
            downloadItemAdapter.unRegister();
        }
    }
}
