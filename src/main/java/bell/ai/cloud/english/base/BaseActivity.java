/*
 * Supplies the shared lifecycle skeleton for the app's screens. onCreate runs a fixed sequence of
 * hooks around setContentView, and onResume sends the user to the login page when MainApplication
 * reports an abnormal start. Permission requests go out through PermissionsUtils; the system
 * result is condensed here and handed back to PermissionsUtils, whose callback calls the
 * per-request success or fail hook. Subclasses must supply the layout id, view setup and data
 * loading, and can call setStatusBar to style the system bars.
 */
package bell.ai.cloud.english.base;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.ui.activity.LoginActivity;
import bell.ai.cloud.english.utils.GsonUtil;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.PermissionsUtils;
import bell.ai.cloud.english.utils.ToastUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Runs before setContentView, so overrides can adjust the window or resources but cannot look
     * up views yet.
     */
    protected void onCreateActivity() {

    }

    protected void init() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onCreateActivity();
        // The content view is set before init and initView so both can find views by id, and
        // initData runs last, once the views exist.
        setContentView(getLayoutId());
        init();
        initView(savedInstanceState);
        initData();
    }

    /**
     * Activity是否设置全屏显示，同时隐藏navBar(导航栏)和statusBar(状态栏)
     */
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only the first one; the redirect does not finish this
        // activity, so any subclass code after super.onResume still runs.
        if (!MainApplication.isNormalStartUp()) {
            Logger.d("BaseActivity", "isNormalStartUp:" + getClass().getSimpleName());
            ToastUtil.showToast(MainApplication.getContext(), "应用非正常退出或权限被更改，请重新登录");
            LoginActivity.gotoPage(MainApplication.getContext());
        }
    }

    public void setStatusBar() {
        int option = 0;
        Logger.d("Activity", "setStatusBar.");
        // The full-screen path returns early so the light-status-bar flag set below never replaces
        // the immersive flags.
        if (isFullScreen()) {
            // 设置全屏 隐藏navBar(导航栏)和statusBar(状态栏)
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            return;
        }
        // From API 21 the status bar is made transparent and option requests dark status-bar
        // icons; below 21 option stays 0, so the final call clears all system UI flags.
        if (Build.VERSION.SDK_INT >= 21) {
            //SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            //设置状态栏为透明
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // From API 24 reflection also sets DecorView's semi-transparent status bar color field to
        // transparent; any failure, such as the class or field not being found, is swallowed and
        // the method carries on.
        if (Build.VERSION.SDK_INT >= 24) {
            try {
                Class<?> decorViewClazz = Class.forName("com.android.internal.policy.DecorView");
                Field field = decorViewClazz.getDeclaredField("mSemiTransparentStatusBarColor");
                field.setAccessible(true);
                field.setInt(getWindow().getDecorView(), Color.TRANSPARENT);  //改为透明
            } catch (Exception e) {
            }
        }
        // 设置黑色字体
        getWindow().getDecorView().setSystemUiVisibility(option);
    }

    /**
     * PermissionsUtils reports one boolean for the whole set of permissions, which is mapped to
     * the success or fail hook for the same requestCode.
     */
    protected void requestPermission(int requestCode, @NonNull String... permissions) {
        PermissionsUtils.requestPermission(
                hasAllGranted -> {
                    if (hasAllGranted) {
                        requestPermissionSuccess(requestCode);
                    } else {
                        requestPermissionFail(requestCode);
                    }
                }, this, requestCode, permissions);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array forwards nothing, so PermissionsUtils receives no result for
        // that request.
        int length = grantResults.length;
        if (length > 0) {
            boolean hasAllGranted = true;
            // The list survives only while every result so far is a denial with no rationale to
            // show; any granted permission or denial with a rationale sets it to null for good.
            // Example: [denied without rationale, granted] gives null, while two denials without
            // rationale give a list with both names.
            List<String> forbidPermissions = new ArrayList<>();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    hasAllGranted = false;
                    //在用户已经拒绝授权的情况下，如果shouldShowRequestPermissionRationale返回false则
                    // 可以推断出用户选择了“不在提示”选项，在这种情况下需要引导用户至设置页手动授权
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        //只会添加重复授权且不在提醒的权限
                        if (forbidPermissions != null) {
                            forbidPermissions.add(permissions[i]);
                        }
                    } else {
                        forbidPermissions = null;
                    }
                } else {
                    forbidPermissions = null;
                }
            }
            Logger.d("PermissionsUtils", "onRequestPermissionsResult##hasAllGranted:" + hasAllGranted
                    + " forbidPermissions:" + GsonUtil.toJsonString(forbidPermissions));
            // hasAllGranted is false as soon as a single permission was denied.
            PermissionsUtils.requestPermissionsResult(this, requestCode, hasAllGranted, forbidPermissions);
        }
    }

    protected void requestPermissionSuccess(int requestCode) {
    }

    protected void requestPermissionFail(int requestCode) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.d("Activity", getClass().getSimpleName() + " onDestroy.");
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void initView(Bundle savedInstanceState);

    protected abstract void initData();

}
