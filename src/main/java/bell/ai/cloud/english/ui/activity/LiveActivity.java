/*
 * Runs one lesson screen: an H5 courseware page in a web view drives native features (teacher
 * video, student camera, speech assessment, photo, end-of-lesson views) by posting BaseCommand
 * events, which onMessageEvent dispatches on the main thread. Start-up goes from initData to the
 * load view, then to loadClassData, which notifies the class start and then calls beginClass to
 * bind the assessment service, open the camera, read or create the lesson archive and load the
 * page URL. Progress (page index, shell count, reel flag, teacher video URL and pause position) is
 * written to the shared LessonArchiveUtils archive as commands arrive, so a later launch can
 * resume from it. courseLoadFinish tracks page loading and gates the foreground/background notices
 * sent from onResume and onPause.
 */
package bell.ai.cloud.english.ui.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Point;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.base.http.entity.BaseResponseJsonBean;
import bell.ai.cloud.english.entity.LessonArchives;
import bell.ai.cloud.english.entity.LessonFinish;
import bell.ai.cloud.english.entity.TeacherVideoInfo;
import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.task.ClassBeginTask;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetCoursewareIncrementResourceTask;
import bell.ai.cloud.english.http.task.PostFinishLessonTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.js.LiveModule;
import bell.ai.cloud.english.js.entity.JSCourseEnd;
import bell.ai.cloud.english.js.entity.JSCurrentTime;
import bell.ai.cloud.english.js.entity.JSIndex;
import bell.ai.cloud.english.js.entity.JSValue;
import bell.ai.cloud.english.js.entity.MouthTeaching;
import bell.ai.cloud.english.js.entity.ResourceValue;
import bell.ai.cloud.english.js.entity.Status;
import bell.ai.cloud.english.js.entity.TeacherInfo;
import bell.ai.cloud.english.js.entity.Word;
import bell.ai.cloud.english.module.camera.CameraHelper;
import bell.ai.cloud.english.service.SingSpeechAssessService;
import bell.ai.cloud.english.utils.CommandSendUtils;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.KeepScreenUtils;
import bell.ai.cloud.english.utils.LessonArchiveUtils;
import bell.ai.cloud.english.utils.LivePageUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ThrottleUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.ViewLayoutParamsUtils;
import bell.ai.cloud.english.utils.VoicePlayerUtils;
import bell.ai.cloud.english.utils.anim.AnimationViewWrapper;
import bell.ai.cloud.english.utils.listener.NetworkMonitorHelper;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;
import bell.ai.cloud.english.view.CallPhoneToTeacherView;
import bell.ai.cloud.english.view.CourseEndView;
import bell.ai.cloud.english.view.CourseLoadView;
import bell.ai.cloud.english.view.CourseOriginEndView;
import bell.ai.cloud.english.view.HomeWebView;
import bell.ai.cloud.english.view.MouthTeachingView;
import bell.ai.cloud.english.view.TakePictureView;
import bell.ai.cloud.english.view.VideoPlayerView;

import io.reactivex.functions.Consumer;

import me.jessyan.autosize.internal.CustomAdapt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Besides being the activity, it is the callback for the call-teacher view, the teacher video
 * player and the assessment service binding, and it supplies the screen-adaptation size through
 * CustomAdapt.
 */
public class LiveActivity extends MainBaseActivity implements CallPhoneToTeacherView.CallPhoneViewCallback,
        VideoPlayerView.TexturePlayerViewListener, ServiceConnection, CustomAdapt {

    public final String TAG = this.getClass().getSimpleName();
    private CourseLoadView mCourseLoadView;
    private ConstraintLayout mLeftContainer;
    private TextView tv_teacherName;
    private HomeWebView mHomeWebView;
    private ImageView img_back, icon_debug_left, icon_debug_right;
    private ImageView img_juanzhou;
    private CourseEndView courseEndView; // 课程结束界面
    private CourseOriginEndView originEndView; // 原创课结束界面
    private MouthTeachingView mouthTeachingView; // 穿插视频播放
    private TextView tv_beike_count;
    /**
     * Lesson being played, read from the intent in initData or replaced by the load view's
     * callback; a lesson id of 0 means courseware preview mode throughout this class.
     */
    private GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean;
    /**
     * Created once on first use and reused on later loadClassData calls; cancelled and cleared in
     * onDestroy.
     */
    private ClassBeginTask classBeginTask;
    private CallPhoneToTeacherView tipsCallPhoneView;
    /**
     * Read from the intent; only UPDATE_TYPE_NONE lets initData start loading the class at once,
     * otherwise loading waits for the load view's callback.
     */
    private int updateType = LivePageUtils.UPDATE_TYPE_NONE; // 课件更新类型(0无需更新)
    private GetCoursewareIncrementResourceTask.ResponseParams incrementResource;
    private FrameLayout mStuVideoContainer;
    private TextureView mStuVideo;
    private VideoPlayerView mTeaVideo;
    private TakePictureView takePictureView;
    private LiveModule.WordModule mWordModule;
    private CameraHelper mCameraHelper;
    /**
     * Kept so the delayed camera start can be cancelled by onPause, onDestroy or a new openCamera
     * call before it runs.
     */
    private Runnable mStartCameraTask; // 待执行的相机创建任务
    /**
     * Set on the first openCamera call and never cleared, so every later onResume reopens the
     * camera that onPause released.
     */
    private boolean mCameraRequested; // 相机是否已被请求开启
    /**
     * Null until the assessment service connects and again after it disconnects; each assessment
     * command is skipped while it is null.
     */
    private SingSpeechAssessService.SpeechAssessServiceBinder mBinder;

    /**
     * Holds the value returned by the layout helpers so a switch to the size already shown is
     * ignored instead of animated again.
     */
    private int isScreen = 1; // js布局(1正常、2缩小)
    private int courseLoadFinish = -2; // 课程加载结果(-2默认值、-1正在加载、0加载失败、1加载成功)
    /**
     * Last count sent by updateShellCount in this session, or the archived count when the lesson
     * resumes from an archive. It is written into the archive on each page change.
     */
    private int curArchiveShellCount; // 归档贝壳数量

    /**
     * Packs the lesson, update type and optional increment info into the intent; updateInfo is
     * left out when null, so initData then reads null for it.
     */
    public static void gotoPage(Context context, GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean lessonsBean,
                                int updateType, GetCoursewareIncrementResourceTask.ResponseParams res) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("lessonsBean", lessonsBean);
        intent.putExtra("updateType", updateType);
        if (res != null) {
            intent.putExtra("updateInfo", res);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live;
    }

    /**
     * Binds views and wires the back button and the two debug arrows; the arrows are hidden until
     * loadClassData enters preview mode.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        tv_teacherName = findViewById(R.id.home_tea_video_title);
        mLeftContainer = findViewById(R.id.home_leftContainer);
        mHomeWebView = findViewById(R.id.home_webView);
        img_juanzhou = findViewById(R.id.home_juanzhou_icon);
        courseEndView = findViewById(R.id.home_tips_courseStudyEndView);
        originEndView = findViewById(R.id.home_tips_courseOriginEndView);
        mouthTeachingView = findViewById(R.id.home_tips_mouthTeachingView);
        tv_beike_count = findViewById(R.id.home_beike_tv_count);
        mCourseLoadView = findViewById(R.id.home_courseLoadView);
        img_back = findViewById(R.id.home_img_back);
        icon_debug_left = findViewById(R.id.home_debug_left);
        icon_debug_right = findViewById(R.id.home_debug_right);
        takePictureView = findViewById(R.id.home_takePictureView);
        mStuVideoContainer = findViewById(R.id.home_stu_video_container);
        mTeaVideo = findViewById(R.id.home_tea_videoView);
        mTeaVideo.setTexturePlayerViewListener(this);
        tipsCallPhoneView = findViewById(R.id.home_tips_callPhoneView);
        tipsCallPhoneView.setCallPhoneClick(this);

        // In preview mode (lesson id 0) the back button only asks to confirm and finishes; in a
        // real lesson it asks, with wording chosen by the origin flag, before posting the finish
        // request.
        img_back.setOnClickListener(view -> {
            if (lessonsBean.getLessonId() == 0) {
                DialogManager.getInstance().showTextDialog(this, "退出预览?", yesView -> {
                    Logger.d(TAG, "courseware preview finish!");
                    finish();
                }, null);
                return;
            }
            String title = lessonsBean.getOrigin() == 1 ? "课程未结束，确认要退出么？" : "课程还未结束，中途退出无法获得贝壳哦，确定要退出？";
            DialogManager.getInstance().showTextDialog(this, title, "退出课程", "取消",
                    yesView -> {
                        DialogManager.getInstance().showLoadDialog(this, "加载中...");
                        // The finish request is posted with 0 as its second value and the activity
                        // is not closed here; the load dialog stays up until the
                        // reportShellCountSuccess command dismisses it and finishes.
                        CourseDownloadManager.getInstance().postFinishLesson(new PostFinishLessonTask.RequestParams(lessonsBean.getLessonId(), 0));
                        if (mTeaVideo != null) {
                            mTeaVideo.pause();
                        }
                    }, null);
        });

        // ThrottleUtils.intercept(400) drops taps that come too soon after the previous one, so a
        // quick double tap moves the debug page only once.
        icon_debug_left.setOnClickListener(view -> {
            if (ThrottleUtils.intercept(400)) {
                return;
            }
            CommandSendUtils.debugPrev();
        });

        icon_debug_right.setOnClickListener(view -> {
            if (ThrottleUtils.intercept(400)) {
                return;
            }
            CommandSendUtils.debugNext();
        });
    }

    /**
     * Resets the load state and reads the intent extras; with no lesson the activity finishes at
     * once, and all later steps assume lessonsBean is set.
     */
    @Override
    protected void initData() {
        courseLoadFinish = -2;
        lessonsBean = (GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean.LessonsBean) getIntent().getSerializableExtra("lessonsBean");
        updateType = getIntent().getIntExtra("updateType", LivePageUtils.UPDATE_TYPE_NONE);
        incrementResource = (GetCoursewareIncrementResourceTask.ResponseParams) getIntent().getSerializableExtra("updateInfo");
        if (lessonsBean == null) {
            Logger.e(TAG, "课件信息出错！！！lessonsBean = null.");
            finish();
            return;
        }
        // When no courseware update is needed the class loads right away while the load view is
        // shown; otherwise the load view's listener starts loading once it hands back a lesson.
        if (updateType == LivePageUtils.UPDATE_TYPE_NONE) {
            loadClassData();
        }
        mCourseLoadView.setListener(lb -> {
            lessonsBean = lb;
            loadClassData();
        });
        mCourseLoadView.showLoad(lessonsBean, updateType, incrementResource);
    }

    /**
     * Preview lessons skip the server and the archive; real lessons notify the class start first,
     * and beginClass(true) runs whether that request succeeds or fails, so a failed call never
     * blocks the lesson.
     */
    private void loadClassData() {
        if (lessonsBean == null) {
            Logger.e(TAG, "loadClassData#error.");
            return;
        }
        Logger.d(TAG, "loadClassData.");
        if (lessonsBean.getLessonId() == 0) { // 课件预览
            beginClass(false);
            icon_debug_left.setVisibility(View.VISIBLE);
            icon_debug_right.setVisibility(View.VISIBLE);
            return;
        }
        if (classBeginTask == null) {
            classBeginTask = new ClassBeginTask();
        }
        classBeginTask.setRequestParams(new ClassBeginTask.RequestParams(lessonsBean.getLessonId()))
                .setConsumer(new Consumer<BaseResponseJsonBean>() {
                    @Override
                    public void accept(BaseResponseJsonBean baseResponseJsonBean) throws Exception {
                        beginClass(true);
                    }
                }, throwable -> {
                    Logger.e(TAG, "loadData##error");
                    beginClass(true);
                }).run();
    }

    /**
     * Order matters: the word module and the web view target are set before the page can send
     * commands, and the archive is read before the URL is finished because the resume page and
     * shell count are added to it.
     */
    private void beginClass(boolean needArchives) {
        Logger.d(TAG, "beginClass:" + needArchives);
        mWordModule = new LiveModule.WordModule();
        CommandSendUtils.setHomeWebView(mHomeWebView);
        // Binds the assessment service with this activity as the connection; mBinder is filled in
        // later by onServiceConnected.
        SingSpeechAssessService.startService(this, this);
        openCamera();

        String loadUrl = ServiceAPI.h5_url() + "?t=" + System.currentTimeMillis()
                + "#/?coursewareId=" + lessonsBean.getCoursewareId() + "&versionId=" + lessonsBean.getVersionId()
                + "&resourceVersion=" + lessonsBean.getResourceVersion();

        // A found archive adds the saved page and shell count to the URL and restores the shell
        // counter and reel icon; with no archive a new one is created so page changes have
        // something to save into.
        if (needArchives) { // 需要读取归档
            LessonArchiveUtils.getInstance().readArchives(lessonsBean);
            LessonArchives lessonArchives = LessonArchiveUtils.getInstance().getLessonArchives();
            if (lessonArchives != null) {
                // Example of a resulting URL: h5_url +
                // "?t=<millis>#/?coursewareId=5&versionId=2&resourceVersion=3&currentPage=4&shellCount=7".
                // The t value makes each load URL differ, and the lesson parameters sit after the
                // # for the H5 page to read.
                loadUrl += "&currentPage=" + lessonArchives.getIndex()
                        + "&shellCount=" + lessonArchives.getCurrentShellCount();
                tv_beike_count.setText("" + lessonArchives.getCurrentShellCount());
                curArchiveShellCount = lessonArchives.getCurrentShellCount();
                if (lessonArchives.getShowReel() == 1) { // 显示卷轴
                    img_juanzhou.setVisibility(View.VISIBLE);
                }
            } else { // 无归档则创建归档
                LessonArchiveUtils.getInstance().createArchives(lessonsBean);
            }
        }

        // With no network the archive is still prepared but nothing is loaded; a later beginClass
        // call can load the page.
        if (!NetworkMonitorHelper.getInstance().isNetworkConnected()) {
            Logger.e(TAG, "no network.");
            return;
        }

        // After a failed or interrupted load (0 or -1) the web view reloads its current address
        // instead of a new URL; either way the state goes back to -2 so the next webLoadStart
        // marks loading again.
        if (courseLoadFinish == 0 || courseLoadFinish == -1) { // 加载失败或者正在加载
            Logger.d(TAG, "reload.");
            courseLoadFinish = -2;
            mHomeWebView.reload();
        } else {
            Logger.d(TAG, "load webUrl:" + loadUrl);
            courseLoadFinish = -2;
            mHomeWebView.loadUrl(loadUrl);
        }
    }

    /**
     * Each command's type is compared in turn with the CommandType values and one branch runs;
     * commands with an empty type are logged and dropped, and an unknown type falls through with
     * no effect.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(BaseCommand command) {
        Logger.d(TAG, "onMessageEvent:" + GsonUtil.toJsonString(command));
        if (StringUtils.isEmpty(command.getType())) {
            Logger.e(TAG, "H5与原生交互出错");
            return;
        }

        if (command.getType().equals(BaseCommand.CommandType.phoneToTeacher.getValue())) { // 给老师打电话
            // Every payload is turned back into JSON and parsed into the expected entity, because
            // command data arrives as a generic object.
            TeacherInfo teacherInfo = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), TeacherInfo.class);
            setTeacherInfo(teacherInfo);
            tipsCallPhoneView.setData();
            tipsCallPhoneView.startHandRecycle();
        } else if (command.getType().equals(BaseCommand.CommandType.checkStart.getValue())) { // 开始评测
            // Speech assessment starts only once the service is bound; checkStart uses mode 0,
            // gameCheckStart mode 1 and the volume ring mode 2, and all three stop through the
            // same stopAssess call.
            if (mBinder != null) {
                Word word = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), Word.class);
                mBinder.startAssess(word.getWord(), 0);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.switchStatus.getValue())) { // 切换布局大小
            Status status = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), Status.class);
            // Status 1 enlarges and status 2 shrinks the left container, each only when it is not
            // already in that state; any other status value changes nothing.
            if (status.getStatus() == 1 && isScreen != 1) { // 正常大小
                isScreen = ViewLayoutParamsUtils.setWebViewLayoutParamsToLarge(this,
                        new AnimationViewWrapper(mLeftContainer), false);
            } else if (status.getStatus() == 2 && isScreen != 2) { // 缩小
                isScreen = ViewLayoutParamsUtils.setWebViewLayoutParamsToSmall(this,
                        new AnimationViewWrapper(mLeftContainer), false);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.playTeacherVideo.getValue())) { // 老师视频播放
            TeacherVideoInfo teacherVideoInfo = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), TeacherVideoInfo.class);
            if (teacherVideoInfo == null) {
                Logger.e(TAG, "teacherVideoInfo is null.");
                return;
            }
            // An empty video URL only shows a toast; a non-empty one is handed to the word module
            // so timed tasks follow this video.
            if (!StringUtils.isEmpty(teacherVideoInfo.getVideoUrl())) {
                if (mWordModule != null) {
                    mWordModule.setTeacherVideoInfo(teacherVideoInfo);
                }
                if (LessonArchiveUtils.getInstance().getLessonArchives() != null) {
                    String lastVideoUrl = LessonArchiveUtils.getInstance().getLessonArchives().getTeacherPlayUrl();
                    // A URL that differs from the archived one is saved with pause position 0 so
                    // playback starts from the beginning; the same URL resumes from the archived
                    // position instead.
                    if (StringUtils.isEmpty(lastVideoUrl) || !lastVideoUrl.equals(teacherVideoInfo.getVideoUrl())) { // 新视频
                        LessonArchiveUtils.getInstance().getLessonArchives()
                                .setTeacherPlayUrl(teacherVideoInfo.getVideoUrl())
                                .setTeacherPausePosition(0).save();
                        if (mWordModule != null) {
                            mWordModule.setLastVideoTriggerInfo(0);
                        }
                    } else { // 上次播放的视频
                        // The archive keeps the position in seconds and the player takes
                        // milliseconds, so 12.5 seconds seeks to Math.round(12500.0) = 12500 ms.
                        float lastPosition = LessonArchiveUtils.getInstance().getLessonArchives().getTeacherPausePosition();
                        Logger.d(TAG, "seekToPosition:" + lastPosition * 1000);
                        mTeaVideo.setSeekPosition(Math.round(lastPosition * 1000));
                        if (mWordModule != null) {
                            mWordModule.setLastVideoTriggerInfo(lastPosition);
                        }
                    }
                } else {
                    Logger.e(TAG, "no archive.");
                }
                // A fixed URL prefix is removed from the address before it is played, and the rest
                // is passed to the player unchanged.
                mTeaVideo.startPlay(teacherVideoInfo.getVideoUrl().replace("https://android_file/", ""));
            } else {
                ToastUtil.showToast(MainApplication.getContext(), "老师视频地址为空");
            }
        } else if (command.getType().equals(BaseCommand.CommandType.gameCheckStart.getValue())) { // 游戏评测开始
            if (mBinder != null) {
                Word word = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), Word.class);
                mBinder.startAssess(word.getWord(), 1);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.gameCheckEnd.getValue())) { // 游戏评测结束
            if (mBinder != null) {
                mBinder.stopAssess();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.courseEnd.getValue())) { // 课程结束
            // The shell count shown in the counter text is parsed as the lesson's total; if the
            // text is not a number the exception is caught here, the rest of this branch is
            // skipped and the archive is not deleted.
            try {
                JSCourseEnd jsCourseEnd = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), JSCourseEnd.class);
                if (jsCourseEnd != null && !StringUtils.isEmpty(jsCourseEnd.getCourseEndType())) {
                    // "normal" shows the standard end view with its sound and "origin" shows the
                    // original-course end view without sound; a missing type falls back to the
                    // standard view, and any other type shows no end view.
                    if (jsCourseEnd.getCourseEndType().equals("normal")) {
                        courseEndView.initData(new LessonFinish(lessonsBean.getLessonEnglishName(),
                                lessonsBean.getLessonId(), Integer.parseInt(tv_beike_count.getText().toString())));
                        courseEndView.setVisibility(View.VISIBLE);
                        VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.course_end, false);
                    } else if (jsCourseEnd.getCourseEndType().equals("origin")) {
                        originEndView.initData(new LessonFinish(lessonsBean.getLessonEnglishName(),
                                lessonsBean.getLessonId(), Integer.parseInt(tv_beike_count.getText().toString())));
                        originEndView.setVisibility(View.VISIBLE);
                    }
                } else {
                    Logger.e(TAG, "courseEnd##error.");
                    courseEndView.initData(new LessonFinish(lessonsBean.getLessonEnglishName(),
                            lessonsBean.getLessonId(), Integer.parseInt(tv_beike_count.getText().toString())));
                    courseEndView.setVisibility(View.VISIBLE);
                    VoicePlayerUtils.playSound(MainApplication.getContext(), R.raw.course_end, false);
                }
                // After the end view is shown the teacher video is reset, the saved progress is
                // removed so the next launch starts fresh, and the page is told the app is in the
                // background.
                if (mTeaVideo != null) {
                    mTeaVideo.reset();
                }
                LessonArchiveUtils.getInstance().deleteArchives();
                CommandSendUtils.sendAppBackground();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.startCountDownToTakePhoto.getValue())) { // 显示相机并开始拍照倒计时
            if (takePictureView != null) {
                takePictureView.setVisibility(View.VISIBLE);
                takePictureView.startCountDown();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.take_photo.getValue())) { // 拍照
            // The picture callback may arrive off the main thread, so the result is handled
            // through runOnUiThread; an empty result means no photo and shows a permission hint.
            if (mCameraHelper != null) {
                mCameraHelper.takePicture(result -> runOnUiThread(() -> {
                    if (!StringUtils.isEmpty(result)) {
                        takePictureView.startOutPhoto(result);
                    } else {
                        ToastUtil.showToast(MainApplication.getContext(), "拍照失败，请确认是否打开相机权限");
                    }
                }));
            }
        } else if (command.getType().equals(BaseCommand.CommandType.showReel.getValue())) { // 显示卷轴
            // The reel flag is saved at once so a resumed lesson shows the icon again (beginClass
            // reads ShowReel == 1).
            img_juanzhou.setVisibility(View.VISIBLE);
            if (LessonArchiveUtils.getInstance().getLessonArchives() != null) {
                LessonArchiveUtils.getInstance().getLessonArchives().setShowReel(1).save();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.goOnPlayTeacherVideo.getValue())) { // 继续播放视频
            // Play and pause are applied only when they change the player's state, so repeated
            // commands have no effect.
            if (mTeaVideo != null && !mTeaVideo.isPlaying()) {
                mTeaVideo.start();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.pauseTeacherVideo.getValue())) { // 暂停播放视频
            if (mTeaVideo != null && mTeaVideo.isPlaying()) {
                mTeaVideo.pause();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.updateShellCount.getValue())) { // 获得到新的贝壳通知
            // Keeps the latest count in curArchiveShellCount for the next page-change save and
            // shows it in the counter that the course-end branch later parses.
            JSValue jsValue = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), JSValue.class);
            if (jsValue != null) {
                curArchiveShellCount = (int) jsValue.getValue();
                tv_beike_count.setText(String.valueOf(curArchiveShellCount));
            }
        } else if (command.getType().equals(BaseCommand.CommandType.showCamera.getValue())) { // showCamera
            if (takePictureView != null) {
                takePictureView.setVisibility(View.VISIBLE);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.next.getValue())) { // next
            // A visible photo view is hidden and released before the page is asked to move on.
            if (takePictureView.getVisibility() == View.VISIBLE) {
                takePictureView.setVisibility(View.GONE);
                takePictureView.destroy();
            }
            CommandSendUtils.sendNext();
        } else if (command.getType().equals(BaseCommand.CommandType.checkStop.getValue())) { // checkStop
            if (mBinder != null) {
                mBinder.stopAssess();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.openDialogVideo.getValue())) { // 打开穿插视频
            MouthTeaching mouthTeaching = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), MouthTeaching.class);
            // If the interlude video is already visible it just continues; otherwise it is set up
            // with the new data and shown.
            if (mouthTeachingView != null && mouthTeachingView.getVisibility() == View.VISIBLE) { // 直接继续播放视频
                mouthTeachingView.start();
            } else { // 首次播放
                mouthTeachingView.setData(mouthTeaching);
                mouthTeachingView.setVisibility(View.VISIBLE);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.closeDialogVideo.getValue())) { // 关闭穿插
            if (mouthTeachingView != null) {
                mouthTeachingView.reset(); // 重置
                mouthTeachingView.setVisibility(View.GONE);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.API.getValue())) { // 资源请求
            // Resource requests from the page are handed to the word module together with the
            // current lesson.
            ResourceValue resourceValue = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), ResourceValue.class);
            if (mWordModule != null) {
                mWordModule.changePath(resourceValue, lessonsBean);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.inited.getValue())) { // 初始化完成
            // The teacher info is applied before the error check, so the name can update even when
            // the load failed.
            TeacherInfo teacherInfo = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), TeacherInfo.class);
            setTeacherInfo(teacherInfo);
            // A missing payload or code -1 marks the load failed (state 0) and stops the web view;
            // the load view stays up.
            if (teacherInfo == null || teacherInfo.getCode() == -1) { // 资源加载错误
                Logger.e(TAG, "webView load error.");
                mHomeWebView.stopLoading();
                courseLoadFinish = 0;
                return;
            }
            // A load that had already been marked failed, such as by a disconnect, is not
            // accepted: the page is sent to the background and the load view stays until the user
            // retries.
            if (courseLoadFinish == 0) {
                Logger.e(TAG, "disconnected, need manual click!");
                CommandSendUtils.sendAppBackground();
                return;
            }
            // Only here does the load view close and the state become 1, which lets onResume and
            // onPause send foreground and background notices.
            mCourseLoadView.hideLoad();
            courseLoadFinish = 1;
        } else if (command.getType().equals(BaseCommand.CommandType.reportShellCountSuccess.getValue())) { // 上传贝壳成功
            // Final step of the exit flow started by the back button: the load dialog from that
            // flow is closed and the activity finishes.
            DialogManager.getInstance().dismissLoadDialog();
            finish();
        } else if (command.getType().equals(BaseCommand.CommandType.getMicrophoneVolume.getValue())) { // 获取音量环
            if (mBinder != null) {
                // The volume ring starts an assessment in mode 2 with a fixed word.
                mBinder.startAssess("abcdefg", 2);
            }
        } else if (command.getType().equals(BaseCommand.CommandType.stopMicrophoneVolume.getValue())) { // 关闭音量环
            if (mBinder != null) {
                mBinder.stopAssess();
            }
        } else if (command.getType().equals(BaseCommand.CommandType.currentPage.getValue())) { // 当前页
            JSIndex jsIndex = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), JSIndex.class);
            if (jsIndex != null) {
                // The archive is written only when the page index changes, saving the current
                // shell count, the new index and whether the reel icon shows; for example, moving
                // from page 3 to 4 with 7 shells saves index 4 and count 7.
                if (LessonArchiveUtils.getInstance().getLessonArchives() != null
                        && LessonArchiveUtils.getInstance().getLessonArchives().getIndex() != jsIndex.getIndex()) { // 新的页
                    Logger.d(TAG, "currentPage:" + jsIndex.getIndex());
                    LessonArchiveUtils.getInstance().getLessonArchives()
                            .setCurrentShellCount(curArchiveShellCount)
                            .setIndex(jsIndex.getIndex())
                            .setShowReel(img_juanzhou.getVisibility() == View.VISIBLE ? 1 : 0)
                            .save();
                }
                // Any visible photo view is closed on every page report, even when the index did
                // not change.
                if (takePictureView.getVisibility() == View.VISIBLE) {
                    takePictureView.setVisibility(View.GONE);
                    takePictureView.destroy();
                }
            }
        } else if (command.getType().equals(BaseCommand.CommandType.onNetworkStatus.getValue())) { // 网络状态
            // Only arg2 == -1 is handled; other network reports are ignored here.
            if (command.getArg2() == -1) { // 断网
                // A disconnect while the page is still loading (state -1) stops it and marks the
                // load failed, so a later inited reply is rejected.
                if (courseLoadFinish == -1) { // 课程资源加载中断网
                    mHomeWebView.stopLoading();
                    courseLoadFinish = 0;
                }
                // A gone load view means the lesson was already shown; if it is still visible, its
                // error view is shown so the user can retry.
                if (mCourseLoadView.getVisibility() == View.GONE) { // 已加载过课程
                    // For origin lessons, and once the end view is showing, a disconnect does not
                    // pause the lesson; origin lessons only get a toast.
                    if (lessonsBean.getOrigin() == 1) { // 原创课，不做断网处理
                        ToastUtil.showToast(this, "网络断开连接，请检查网络设置");
                        return;
                    }
                    if (courseEndView.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // Otherwise the page is sent to the background and playing video is paused and
                    // blocked so nothing restarts it before the user chooses.
                    CommandSendUtils.sendAppBackground();
                    if (mTeaVideo != null && mTeaVideo.isPlaying()) {
                        mTeaVideo.pause();
                        mTeaVideo.setForbidPlayVideo(true);
                    }
                    // The dialog cannot be cancelled. Retry does nothing while the network is
                    // still down; once connected it unblocks and resumes the video, returns the
                    // page to the foreground and closes the dialog.
                    DialogManager.getInstance().showTextDialog(this, "网络已断开，退出课程会进行存档", "重新连接", "退出课程", view -> {
                        if (!DeviceUtil.checkNetwork()) {
                            return;
                        }
                        if (mTeaVideo != null) {
                            mTeaVideo.setForbidPlayVideo(false);
                        }
                        if (mTeaVideo != null && !mTeaVideo.isPlaying()) {
                            mTeaVideo.start();
                        }
                        CommandSendUtils.sendAppForeground();
                        DialogManager.getInstance().dismissBaseDialog();
                    }, no -> {
                        // Leaving just closes the dialog and finishes; the archive is kept, so the
                        // next launch resumes from the last saved page.
                        DialogManager.getInstance().dismissBaseDialog();
                        finish();
                    }, false);
                } else { // 从未加载过课程
                    mCourseLoadView.showLoadErrorContainer();
                }
            }
        } else if (command.getType().equals(BaseCommand.CommandType.update_teacher_video_current_time.getValue())) {
            JSCurrentTime jsCurrentTime = GsonUtil.fromJson(GsonUtil.toJsonString(command.getData()), JSCurrentTime.class);
            if (jsCurrentTime != null) {
                if (mTeaVideo != null) {
                    // The reported time is in seconds and the seek adds 2 seconds before
                    // converting, so a time of 10 seeks to (10 + 2) * 1000 = 12000 ms, while the
                    // word module is given the unshifted 10.
                    mTeaVideo.seekTo((jsCurrentTime.getCurrentTime() + 2) * 1000);
                    if (mWordModule != null) {
                        mWordModule.setLastVideoTriggerInfo(jsCurrentTime.getCurrentTime());
                    }
                }
            }
        } else if (command.getType().equals(BaseCommand.CommandType.webLoadStart.getValue())) { // H5开始加载
            // Only a start from the default state -2 moves to -1 (loading); starts in other states
            // leave the state unchanged.
            if (courseLoadFinish == -2) { // 首次加载
                Logger.d(TAG, "webLoadStart.");
                courseLoadFinish = -1;
            }
        }
    }

    /**
     * The back key press is routed to the on-screen back button so it shows the same exit dialog,
     * and it is consumed so the activity does not close directly.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                img_back.callOnClick();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When the teacher call ends, the call view is hidden and reset, the web layout is shrunk, and
     * the page is told to move on.
     */
    @Override
    public void callPhoneEnd() {
        tipsCallPhoneView.setVisibility(View.GONE);
        tipsCallPhoneView.resetView();
        isScreen = ViewLayoutParamsUtils.setWebViewLayoutParamsToSmall(this, new AnimationViewWrapper(mLeftContainer), false);
        CommandSendUtils.sendNext();
    }

    /**
     * The player reports milliseconds and the word module works in whole seconds, so 12600 ms
     * becomes 12.6 and then Math.round gives 13.
     */
    @Override
    public void setCurrentPosition(int currentPosition) {
        float position = ((float) currentPosition / 1000);
        if (mWordModule != null) {
            mWordModule.executeTask(Math.round(position));
        }
    }

    @Override
    public void onPlayCompletion() {

    }

    /**
     * Keeps the screen on and reopens the camera if it was opened before; the rest runs only after
     * the page has loaded (state 1).
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume.");
        KeepScreenUtils.setKeepScreen(this);
        if (mCameraRequested) {
            openCamera(); // 开启相机
        }

        if (courseLoadFinish != 1) { // 课件资源未加载好
            Logger.e(TAG, "courseLoadFinish is false.");
            return;
        }
        // While a dialog such as the disconnect prompt is showing, the page is left in the
        // background; that dialog's own retry brings it back.
        if (!DialogManager.getInstance().isShowing()) {
            CommandSendUtils.sendAppForeground();
        }

        // A positive pause position means the teacher video had started before the app went to
        // background. Only then is playback resumed.
        if (mTeaVideo.getPausePosition() > 0) { // 视频处于暂停状态
            if (!mTeaVideo.isPlaying()) { // 视频在播放过程中回到前台，手动开始
                mTeaVideo.start();
            }
        }
    }

    /**
     * A null info does nothing; an empty name leaves the title as it was, but the info is stored
     * in UserInfoManager either way.
     */
    private void setTeacherInfo(TeacherInfo teacherInfo) {
        if (teacherInfo == null) {
            return;
        }
        if (!StringUtils.isEmpty(teacherInfo.getTeacherName())) {
            tv_teacherName.setText(teacherInfo.getTeacherName());
        }
        UserInfoManager.getInstance().setTeacherInfo(teacherInfo);
    }

    /**
     * Builds a new preview TextureView in the student container and starts the camera one second
     * later, after the view has been laid out, because the builder reads the preview's width and
     * height. A second call while a camera helper exists only marks the request.
     */
    private void openCamera() {
        mCameraRequested = true;
        if (mCameraHelper != null) {
            Logger.e(TAG, "camera already open.");
            return;
        }
        Logger.d(TAG, "openCamera.");
        // Any preview view left from an earlier open is removed so the container holds one preview
        // view.
        if (mStuVideoContainer.getChildCount() > 0) {
            mStuVideoContainer.removeAllViews();
        }

        mStuVideo = new TextureView(this);
        FrameLayout.LayoutParams mStuVideoParams = new FrameLayout.LayoutParams(getResources().getDimensionPixelOffset(R.dimen.home_video_width),
                getResources().getDimensionPixelOffset(R.dimen.home_video_height));
        mStuVideoParams.gravity = Gravity.CENTER;
        mStuVideo.setLayoutParams(mStuVideoParams);
        mStuVideoContainer.addView(mStuVideo);

        // 延迟创建相机，等待预览控件完成布局
        mStuVideoContainer.removeCallbacks(mStartCameraTask);
        // The task makes the helper only if none exists, for front-facing preview on the new
        // TextureView, then starts it.
        mStartCameraTask = () -> {
            if (mCameraHelper == null) {
                mCameraHelper = new CameraHelper.Builder()
                        .previewViewSize(new Point(mStuVideo.getWidth(), mStuVideo.getHeight()))
                        .rotation(1)
                        .specificCameraId(1)
                        .isMirror(false)
                        .previewOn(mStuVideo)
                        .cameraListener(null)
                        .build();
            }
            mCameraHelper.init();
            mCameraHelper.start();
        };
        mStuVideoContainer.postDelayed(mStartCameraTask, 1000);
    }

    /**
     * The camera and any pending start are always released, even before the page loads; video
     * pause and the background notice happen only after the page has loaded.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause.");
        KeepScreenUtils.clearKeepScreen();
        // Cancelling the pending start here keeps a camera from opening after the activity has
        // paused.
        mStuVideoContainer.removeCallbacks(mStartCameraTask);
        if (mCameraHelper != null) { // 避免多次执行onpause造成空指针！
            mCameraHelper.release();
            mStuVideo = null;
            mCameraHelper = null;
        }
        if (courseLoadFinish != 1) { // 课件资源未加载好
            Logger.e(TAG, "courseLoadFinish is false.");
            return;
        }
        if (mTeaVideo.isPlaying()) { // 视频在播放中则暂停
            mTeaVideo.pause();
        }
        if (mouthTeachingView != null) { // 穿插视频暂停
            mouthTeachingView.pause();
        }
        CommandSendUtils.sendAppBackground();
    }

    /**
     * The service's binder is cast to its own binder type; this is where mBinder becomes usable
     * for assessment commands.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.i(TAG, "onServiceConnected.");
        mBinder = (SingSpeechAssessService.SpeechAssessServiceBinder) service;
    }

    /**
     * Clearing the binder makes later assessment commands do nothing until the service connects
     * again.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
        Logger.i(TAG, "onServiceDisconnected.");
        mBinder = null;
    }

    /**
     * The web view is destroyed when the activity's window detaches; onDestroy also destroys it.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mHomeWebView != null) {
            mHomeWebView.destroy();
        }
    }

    /**
     * Tears down in this order: the player utility and the web view reference, then the assessment
     * service, then the state fields, the web view, the class-start request, the overlay views,
     * the teacher player and the camera.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d(TAG, "onDestroy.");

        VoicePlayerUtils.reset(); // 释放播放器资源
        CommandSendUtils.setHomeWebView(null);
        // Any assessment is stopped before unbinding; the try block absorbs the exception that
        // unbindService raises when the service was never bound, such as after initData finished
        // early.
        try {
            if (mBinder != null) { // 停止评测
                mBinder.stopAssess();
                mBinder = null;
            }
            unbindService(this);
        } catch (Exception e) {

        }
        mWordModule = null;
        lessonsBean = null;
        updateType = LivePageUtils.UPDATE_TYPE_NONE;
        courseLoadFinish = -2;
        mHomeWebView.destroy();

        if (classBeginTask != null) {
            classBeginTask.cancelUseCase();
            classBeginTask = null;
        }
        if (tipsCallPhoneView != null) {
            tipsCallPhoneView.destroy();
            tipsCallPhoneView = null;
        }
        if (takePictureView != null) {
            takePictureView.destroy();
            takePictureView = null;
        }
        if (mTeaVideo != null) {
            mTeaVideo.setForbidPlayVideo(false);
            mTeaVideo.setTexturePlayerViewListener(null);
            mTeaVideo.destroy();
            mTeaVideo = null;
        }
        // A camera start still queued is cancelled before the helper is released, so it cannot
        // create a new camera after destruction.
        mStuVideoContainer.removeCallbacks(mStartCameraTask);
        if (mCameraHelper != null) { // 相机
            mCameraHelper.release();
            mCameraHelper = null;
        }
    }

    /**
     * For AndroidAutoSize, the screen is scaled by its height, taken as 360 dp as returned by
     * getSizeInDp.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }
}
