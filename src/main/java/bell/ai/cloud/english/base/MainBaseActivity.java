/*
 * Adds a toolbar, a loading dialog and screen-density adaptation on top of the network-listening
 * base. onCreateActivity runs before the layout is set, styling the status bar and reconfiguring
 * AndroidAutoSize; init then binds the toolbar from the inflated layout. EventBus registration
 * follows onResume and onPause, so BaseCommand events, including the network status posted by the
 * parent class, reach onChildMessageEvent only while the activity is in the foreground. onDestroy
 * closes the loading dialog and the dialogs held by DialogManager.
 */
package bell.ai.cloud.english.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.js.BaseCommand;
import bell.ai.cloud.english.utils.DeviceUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ScreenUtil;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.ToolbarUtil;
import bell.ai.cloud.english.utils.manager.DialogManager;
import bell.ai.cloud.english.view.dialog.LoadingDialogFactory;

import com.dyhdyh.widget.loading.bar.LoadingBar;
import com.dyhdyh.widget.loading.dialog.LoadingDialog;

import java.io.File;

import me.jessyan.autosize.AutoSizeCompat;
import me.jessyan.autosize.AutoSizeConfig;
import me.jessyan.autosize.internal.CustomAdapt;
import me.jessyan.autosize.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MainBaseActivity extends BaseListenerActivity {
    protected View mToolbarContainer;
    protected Toolbar mToolbar;

    protected Dialog loadingDialog;

    @Override
    protected void onCreateActivity() {
        super.onCreateActivity();
        setStatusBar();
        // Re-applies the status bar styling every time system UI visibility changes, for example
        // when hidden bars reappear.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                setStatusBar();
            }
        });
        // ScreenUtils returns the current screen size as an array with the width at index 0 and
        // the height at index 1.
        int screenWidth = ScreenUtils.getScreenSize(this)[0];
        int screenHeight = ScreenUtils.getScreenSize(this)[1];
        // For CustomAdapt activities, when AutoSizeConfig's stored size is portrait (width less
        // than height), the stored size is refreshed with the current screen size. Density is then
        // converted on this activity's resources with 360 and isBaseOnWidth false, so the library
        // scales against the height.
        if (this instanceof CustomAdapt
                && AutoSizeConfig.getInstance().getScreenWidth() < AutoSizeConfig.getInstance().getScreenHeight()) {
            Logger.d("BaseActivity", "CustomAdapt##autoConvertDensity.");
            AutoSizeConfig.getInstance().setScreenWidth(screenWidth);
            AutoSizeConfig.getInstance().setScreenHeight(screenHeight);
            AutoSizeCompat.autoConvertDensity(super.getResources(), 360, false);
        } else {
            // Otherwise, global conversion happens only when this activity is in portrait, the
            // device density is not 3.0 and the stored size is landscape; the stored size is
            // refreshed first so the conversion uses the current dimensions.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    && ScreenUtil.getDeviceDensity(this) != 3.0f
                    && AutoSizeConfig.getInstance().getScreenWidth() > AutoSizeConfig.getInstance().getScreenHeight()) {
                Logger.d("BaseActivity", "autoConvertDensityOfGlobal.");
                AutoSizeConfig.getInstance().setScreenWidth(screenWidth);
                AutoSizeConfig.getInstance().setScreenHeight(screenHeight);
                AutoSizeCompat.autoConvertDensityOfGlobal(super.getResources());
            }
        }
    }

    @Override
    protected void init() {
        super.init();
        initToolbar();
    }

    @Override
    protected boolean isEnabledNetworkListener() {
        return true;
    }

    /**
     * Runs after setContentView. Layouts without R.id.toolbar leave mToolbar null and set no
     * action bar. The empty title keeps the activity label from showing, so text comes only from
     * the setToolbarTitle helpers.
     */
    private void initToolbar() {
        mToolbarContainer = findViewById(R.id.toolbar_container);
        mToolbar = findViewById(R.id.toolbar);
        if (null != mToolbar) {
            mToolbar.setTitle("");
            setSupportActionBar(mToolbar);
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BaseCommand command) {
        onChildMessageEvent(command);
    }

    protected void onChildMessageEvent(BaseCommand command) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause keeps the calls paired; events
        // posted while the activity is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    protected void setToolbarTitle(String title) {
        ToolbarUtil.setToolbarTitle(getToolbar(), title, null);
    }

    protected void setToolbarTitle(String title, View.OnClickListener titleClick) {
        ToolbarUtil.setToolbarTitle(getToolbar(), title, titleClick);
    }

    protected void setToolbarBackButton() {
        ToolbarUtil.setToolbarNavigationLeftImg(getToolbar(), this);
    }

    protected void setToolbarBackButton(View.OnClickListener onClickListener) {
        ToolbarUtil.setToolbarNavigationLeftImg(getToolbar(), onClickListener);
    }

    protected void setToolbarSubTitle(String subTitle, View.OnClickListener onClickListener) {
        ToolbarUtil.setToolbarSubTitle(getToolbar(), subTitle, onClickListener);
    }

    public void showLoadingDialog() {
        showLoadingDialog("加载中...");
    }

    public void showLoadingDialog(@NonNull String message) {
        // An empty message falls back to the no-argument overload, whose default text is
        // non-empty, so the recursion stops after one step.
        if (StringUtils.isEmpty(message)) {
            showLoadingDialog();
        } else {
            showLoadingDialog(message, false);
        }
    }

    protected void showLoadingDialog(@NonNull String message, @NonNull Boolean isCancelable) {
        // While a dialog is showing, later calls do nothing, so their message and cancelable flag
        // are ignored.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            return;
        }
        loadingDialog = LoadingDialog.make(this, new LoadingDialogFactory())
                .setMessage(message)
                .setCancelable(isCancelable)
                .create();
        // The back key is consumed, so pressing back never closes the dialog, whatever
        // isCancelable says.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 按返回按钮光是true,不处理
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        loadingDialog.show();

    }

    /**
     * Clearing the field lets the next showLoadingDialog build a fresh dialog.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With RESULT_OK for requestCode 6, the APK at DeviceUtil's stored path is installed and
        // the base dialog closed; an empty path returns before the dialog is closed. Any other
        // result only shows a toast.
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                //安装应用
                String apk_file = DeviceUtil.getApk_file_path();
                if (StringUtils.isEmpty(apk_file)) {
                    Logger.e("base", "apk_file is null.");
                    return;
                }
                DeviceUtil.installAPK(this, new File(apk_file));
                DialogManager.getInstance().dismissBaseDialog();
            } else {
                ToastUtil.showToast(this, "为了不影响后续的使用，请立即更新到新版本");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Besides this activity's own loading dialog, the loading and base dialogs held by
        // DialogManager are dismissed here as well.
        LoadingBar.release();
        dismissLoadingDialog();
        DialogManager.getInstance().dismissLoadDialog();
        DialogManager.getInstance().dismissBaseDialog();
    }

}
