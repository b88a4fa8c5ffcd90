/*
 * Settings screen that shows and clears the signed-in member's cache, opens a permission dialog
 * and logs the user out. Cache size is measured and the cache is deleted on DeviceUtil.EXECUTORS,
 * and the results are posted back with runOnUiThread. Logout goes through a LoginPresenter. The
 * confirm dialog calls logout(), and the presenter answers through the LoginContract.View
 * callbacks, of which only logoutCallback, showDialog and hideDialog do anything here. The
 * permission dialog is created on first use and refreshed whenever the activity resumes or a
 * permission request succeeds while the dialog is showing.
 */
package bell.ai.cloud.english.ui.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.R;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.contract.LoginContract;
import bell.ai.cloud.english.http.presenter.LoginPresenter;
import bell.ai.cloud.english.http.task.GetDocumentTask;
import bell.ai.cloud.english.http.task.LoginTask;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.IntentUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.utils.manager.UserInfoManager;
import bell.ai.cloud.english.view.dialog.PermissionDialogView;

public class SettingActivity extends MainBaseActivity implements LoginContract.View {
    private ConstraintLayout deleteContainer, checkContainer;
    TextView tv_cacheSize;
    private Button btn_exitLogin;
    private LoginPresenter mPresenter;
    private PermissionDialogView permissionDialogView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setToolbarBackButton();
        setToolbarTitle("设置");
        deleteContainer = findViewById(R.id.activity_about_deleteCacheContainer);
        tv_cacheSize = findViewById(R.id.activity_setting_tv_deleteCahceCount);
        // The cache size opens the list of cached lessons; the rest of the row clears the cache.
        tv_cacheSize.setOnClickListener(view -> IntentUtils.gotoPage(this, CacheInfoListActivity.class));
        // Clearing only runs from the confirm button of the text dialog; the null second listener
        // leaves the other choice with no extra action.
        deleteContainer.setOnClickListener(view -> DialogManager.getInstance().showTextDialog(this, "确认清除缓存吗？包含课程缓存和系统缓存噢", mView -> deleteCacheFile(), null));
        checkContainer = findViewById(R.id.activity_setting_checkContainer);
        // The dialog is built on the first tap and then reused; initPermission runs before every
        // show so its rows match the current grant state.
        checkContainer.setOnClickListener(view -> {
            if (permissionDialogView == null) {
                permissionDialogView = new PermissionDialogView(SettingActivity.this);
            }
            permissionDialogView.initPermission();
            permissionDialogView.show();
        });

        btn_exitLogin = findViewById(R.id.activity_setting_btn_exitLogin);
        btn_exitLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogManager.getInstance().showTextDialog(SettingActivity.this, "确认退出登录吗？", mView -> {
                    mPresenter.logout();
                }, null);
            }
        });
        // The only use of mPresenter is the logout confirm, and onDestroy destroys it and clears
        // the field.
        mPresenter = new LoginPresenter();
        mPresenter.setView(this);
    }

    @Override
    protected void onChildMessageEvent(BaseCommand command) {
        // A permission request that arrives as a command is forwarded with request code 1 and the
        // permission name taken from arg1.
        if (command.getType().equals(BaseCommand.CommandType.requestPermission.getValue())) {
            String permissionString = command.getArg1();
            requestPermission(1, permissionString);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("heping","onResume");
        // Refreshing on resume keeps an open dialog in step with permissions that changed while
        // the activity was in the background.
        if (permissionDialogView != null && permissionDialogView.isShowing()) {
            permissionDialogView.initPermission();
        }
    }

    @Override
    protected void requestPermissionSuccess(int requestCode) {
        super.requestPermissionSuccess(requestCode);
        if (permissionDialogView != null && permissionDialogView.isShowing()) {
            permissionDialogView.initPermission();
        }
    }

    @Override
    protected void initData() {
        DeviceUtil.EXECUTORS.execute(() -> {
            // The size is computed off the main thread for the folder keyed by the member id as a
            // string. Formatter then turns the byte count into a short readable size with units.
            long cacheSize = FileUtils.getCacheFileSize(UserInfoManager.getInstance().getUserInfo().getMemberId() + "");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_cacheSize.setText(Formatter.formatFileSize(MainApplication.getContext(), cacheSize));
                }
            });
        });
    }

    private void deleteCacheFile() {
        // The loading dialog stays up until the delete finishes. The label is then set to "0M"
        // rather than measured again, and hideDialog closes the dialog on the UI thread.
        showLoadingDialog();
        DeviceUtil.EXECUTORS.execute(() -> {
            FileUtils.deleteCacheFile(UserInfoManager.getInstance().getUserInfo().getMemberId());
            runOnUiThread(() -> {
                tv_cacheSize.setText("0M");
                ToastUtil.showToast(MainApplication.getContext(), "缓存清除成功");
                hideDialog();
            });
        });
    }

    /**
     * This empty callback is required by LoginContract.View; this screen never logs in, asks for a
     * captcha or loads documents.
     */
    @Override
    public void loginSuccess(LoginTask.ResponseParams responseParams) {

    }

    @Override
    public void getCaptchaCallback(boolean responseParams) {

    }

    @Override
    public void logoutCallback(boolean result) {
        // Whatever result value the presenter reports, the login screen opens and this activity
        // finishes, so Back cannot return to it.
        LoginActivity.gotoPage(SettingActivity.this);
        finish();
    }

    @Override
    public void getDocument(GetDocumentTask.ResponseParams responseParams) {

    }

    @Override
    public void showDialog(String msg) {
        // Lets the presenter drive the base-class loading dialog while its requests run.
        showLoadingDialog(msg);
    }

    @Override
    public void hideDialog() {
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the presenter and the permission dialog and nulling both fields drops their
        // links to this activity; each is checked for null first.
        if (mPresenter != null) {
            mPresenter.destroy();
            mPresenter = null;
        }

        if (permissionDialogView != null){
            permissionDialogView.destroy();
            permissionDialogView = null;
        }
    }
}
