package bell.ai.cloud.english;

import android.os.Bundle;

import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.contract.UserInfoContract;
import bell.ai.cloud.english.http.presenter.UserInfoPresenter;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.http.task.OSSUploadTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.utils.CountDownTimerWrapper;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

public class WelcomeActivity extends MainBaseActivity implements CountDownTimerWrapper.CountDownTimerCallback, UserInfoContract.View {

    private CountDownTimerWrapper countDownTimerWrapper;

    private UserInfoPresenter mPresenter;

    private boolean mCountDownFinished;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();

        // 标记为正常启动
        MainApplication.setNormalStartUp(true);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        mPresenter = new UserInfoPresenter();
        mPresenter.setView(this);
    }

    @Override
    protected void initData() {
        // Any running countdown is destroyed first, so a restart after reconnecting never leaves
        // two timers that both call onFinish.
        if (countDownTimerWrapper != null) {
            countDownTimerWrapper.destroy();
            countDownTimerWrapper = null;
        }

        if (countDownTimerWrapper == null) {
            // 2000 ms total with 1000 ms ticks, so onFinish runs about 2 s after start.
            countDownTimerWrapper = new CountDownTimerWrapper(2 * 1000L, 1000L, this);
        }
        countDownTimerWrapper.start();
    }

    @Override
    protected void onChildMessageEvent(BaseCommand event) {
        super.onChildMessageEvent(event);

        // Any onNetworkStatus event whose arg2 is not -1 restarts the 2 s countdown, unless it has already finished.
        if (event.getType().equals(BaseCommand.CommandType.onNetworkStatus.getValue())
                && event.getArg2() != -1 && !mCountDownFinished) {
            // 联网成功，重新开始倒计时
            initData();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        mCountDownFinished = true;
        // A stored login is checked online first. Offline, or when login is needed, the user goes
        // to the login page.
        if (!UserInfoManager.getInstance().needLogin()) {
            // 没有网络时直接跳转登录页
            if (!DeviceUtil.checkNetwork()) {
                LoginActivity.gotoPage(WelcomeActivity.this);
                finish();
                return;
            }
            mPresenter.getUserInfo();
        } else {
            LoginActivity.gotoPage(WelcomeActivity.this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelled so onFinish cannot navigate after this activity is gone.
        if (countDownTimerWrapper != null) {
            countDownTimerWrapper.cancel();
            countDownTimerWrapper = null;
        }

        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }
    }

    @Override
    public void updateUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void getUserInfoCallback(GetUserInfoTask.ResponseParams responseParams) {
        // A null response sends the user to login. Either way the welcome screen finishes.
        if (responseParams != null) {
            UserInfoManager.getInstance().setUserInfo(responseParams);
            HomeActivity.gotoPage(WelcomeActivity.this);
        } else {
            LoginActivity.gotoPage(WelcomeActivity.this);
        }

        finish();
    }

    @Override
    public void createUserInfoCallback(boolean isSuccess) {

    }

    @Override
    public void OSSUploadImageCallback(OSSUploadTask.ResponseParams responseParams) {

    }

    @Override
    public void showDialog(String msg) {
        showLoadingDialog();
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }
}
