package bell.ai.cloud.english;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.http.ServiceAPI;
import bell.ai.cloud.english.http.contract.UserInfoContract;
import bell.ai.cloud.english.http.presenter.UserInfoPresenter;
import bell.ai.cloud.english.http.task.GetCourseInfoByIdTask;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.module.unity.UnityPlayerActivity;
import bell.ai.cloud.english.ui.activity.CourseMapActivity;
import bell.ai.cloud.english.ui.activity.ExploreEarthActivity;
import bell.ai.cloud.english.ui.activity.HistoryCourseMapActivity;
import bell.ai.cloud.english.ui.activity.ParentCenterActivity;
import bell.ai.cloud.english.ui.activity.WebActivity;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.IntentUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.OkDownloadUtils;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.listener.AnimTouchListener;
import bell.ai.cloud.english.utils.listener.ResultCallback;
import bell.ai.cloud.english.utils.manager.AppUpgradeManager;
import bell.ai.cloud.english.utils.manager.CourseDownloadManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.unity3d.player.UnityPlayer;

import me.jessyan.autosize.internal.CustomAdapt;

public class HomeActivity extends UnityPlayerActivity implements CustomAdapt, UserInfoContract.View {

    public final String TAG = this.getClass().getSimpleName();

    private ConstraintLayout container;
    private ImageView img_buy;
    private ImageView img_parent;
    private ImageView img_history;
    private ImageView img_explore;

    private UserInfoPresenter mPresenter;

    public static void gotoPage(Context context) {
        // An existing home screen re-initialises download resources before being started again; a
        // new instance does the same in initData.
        if (DeviceUtil.existHomeActivity()) {
            CourseDownloadManager.getInstance().initDownloadResource();
        }

        Intent intent = new Intent(context, HomeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        container = findViewById(R.id.activity_home_container);
        // Index 0 puts the Unity view first among the container's children, so the buttons from
        // the layout draw over it. Focus goes to the Unity player afterwards.
        container.addView(getUnityPlayer(), 0);
        mUnityPlayer.requestFocus();

        img_buy = findViewById(R.id.activity_home_img_buy);
        img_parent = findViewById(R.id.activity_home_img_parent);
        img_history = findViewById(R.id.activity_home_img_history);
        img_explore = findViewById(R.id.activity_home_img_explore);

        // One listener serves all four buttons, which are told apart by view id in onAnimClick.
        if (touchListener == null) {
            touchListener = new CustomAnimTouchListener();
        }

        img_buy.setOnTouchListener(touchListener);
        img_parent.setOnTouchListener(touchListener);
        img_history.setOnTouchListener(touchListener);
        img_explore.setOnTouchListener(touchListener);

        mPresenter = new UserInfoPresenter();
        mPresenter.setView(this);
    }

    @Override
    protected void initData() {
        CourseDownloadManager.getInstance().initDownloadResource();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(TAG, "onResume");

        // Restoring downloads and checking for upgrades happen only once a user is known, because
        // restored tasks are keyed by memberId.
        if (UserInfoManager.getInstance().getUserInfo() != null) {
            // 手动重启断点续传
            OkDownloadUtils.getInstance().restoreUserTask(UserInfoManager.getInstance().getUserInfo().getMemberId());
            // 检查是否有新版本
            AppUpgradeManager.getInstance().checkUpgrade(this, true);
        }
    }

    /**
     * 接收unity消息，并做处理
     *
     * @param event
     */
    @Override
    protected void onChildMessageEvent(BaseCommand event) {
        super.onChildMessageEvent(event);

        // unityToHome is posted by Earth when a flight to a country completes.
        if (event.getType().equals(BaseCommand.CommandType.unityToHome.getValue())) {
            IntentUtils.gotoPage(this, CourseMapActivity.class);
            // 用作从 Unity跳转到 CourseMapActivity页面的黑屏掩盖效果
            overridePendingTransition(R.anim.alpha_enter, R.anim.alpha_exit);
        } else if (event.getType().equals(BaseCommand.CommandType.reportShellCountSuccess.getValue())) {

            // Once the shell count is reported, Unity's "Global" object is told to fly to the
            // current catalog's country. With no current catalog, nothing is sent.
            GetCourseInfoByIdTask.ResponseParams.CoursesBean.CatalogsBean catalogsBean = CourseDownloadManager.getInstance().getCurrentCatalogBean();
            if (catalogsBean != null) {
                String name = catalogsBean.getCatalogName();

                Logger.d(TAG, "Unity##GoWhichCountry##" + name);

                UnityPlayer.UnitySendMessage("Global", "ToUnity_FlyToCountry", name);
            }
        }
    }

    /**
     * AutoSize scales by height, using a 360 dp design height.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 360;
    }

    @Override
    public void updateUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void getUserInfoCallback(GetUserInfoTask.ResponseParams responseParams) {
        if (responseParams != null) {
            UserInfoManager.getInstance().setUserInfo(responseParams);

            // Resources are initialised again after the new user info is stored.
            initData();
        }
    }

    @Override
    public void createUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void OSSUploadImageCallback(OSSUploadTask.ResponseParams responseParams) {

    }

    @Override
    public void showDialog(String msg) {
        showLoadingDialog(msg);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }


    private CustomAnimTouchListener touchListener;
    private class CustomAnimTouchListener extends AnimTouchListener{
        @Override
        public void onAnimClick(View view) {
            // While offline every button press is ignored.
            if (!DeviceUtil.checkNetwork())
                return;

            switch (view.getId()) {
                case R.id.activity_home_img_buy:
                    // The purchase page opens only if the permission callback reports success.
                    PermissionsUtils.requestPayPagePermission(new ResultCallback<Boolean>() {
                        @Override
                        public void callback(Boolean isOk) {
                            if (!isOk)
                                return;

                            WebActivity.gotoPage(HomeActivity.this, "购买课程", ServiceAPI.buy_course_url(), true);
                        }
                    }, HomeActivity.this);
                    break;
                case R.id.activity_home_img_parent:
                    IntentUtils.gotoPage(HomeActivity.this, ParentCenterActivity.class);
                    break;
                case R.id.activity_home_img_history:
                    IntentUtils.gotoPage(HomeActivity.this, HistoryCourseMapActivity.class);
                    break;
                case R.id.activity_home_img_explore:
                    IntentUtils.gotoPage(HomeActivity.this, ExploreEarthActivity.class);
                    break;
                case R.id.activity_home_img_pk:
                    ToastUtil.showToast(MainApplication.getContext(), "敬请期待");
                    break;
            }
        }
    }

    private long lastClickMillis = 0L;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of Back is consumed. A second press within 400 ms of the previous one
        // exits. Presses at 0 and 300 ms finish the activity; presses at 0 and 500 ms show the
        // toast again. The first press always toasts because lastClickMillis starts at 0.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // 为了防呆，首页按返回键退出
            if (System.currentTimeMillis() - lastClickMillis > 400L) {
                ToastUtil.showToast(MainApplication.getContext(), "再按一次退出应用");
            } else {
                finish();
            }

            // Updated on every press, so each press is timed from the one just before it.
            lastClickMillis = System.currentTimeMillis();
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        lastClickMillis = 0L;

        touchListener = null;

        // The presenter is destroyed and released so its callbacks no longer reach this activity.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }


}
