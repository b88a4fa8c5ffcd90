/*
 * Asks for runtime permission groups for each page. The pending callback and request code are kept
 * in static fields, so only one request is tracked at a time and a newer request replaces the
 * older callback. The host activity's permission-result handler must pass the outcome to
 * requestPermissionsResult. That method reports to the callback, clears it, and shows a dialog
 * leading to system settings when some permissions were refused. getPermissionStringList and
 * getPermissionString turn permission names into the Chinese labels shown in that dialog.
 */
package bell.ai.cloud.english.utils;

import android.Manifest;
import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.utils.listener.ResultCallback;
import bell.ai.cloud.english.utils.manager.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * @Dec 动态申请权限管理类 (android 6.0版本之后)
 */
public class PermissionsUtils {
    public static final String TAG = "PermissionsUtils";

    /**
     * Union of the four permissions that the page arrays below draw from.
     */
    public static final String[] ALL_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE
    };

    // 编辑页面所需权限
    public static final String[] EDIT_PAGE_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // 直播页面所需权限
    public static final String[] LIVE_PAGE_PERMISSIONS = new String[]{Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };

    // 下载相关页面所需权限
    public static final String[] DOWNLOAD_PAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    // 绘本相关页面所需权限
    public static final String[] PICTURE_BOOK_PAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    // 购买相关页面所需权限
    public static final String[] PAY_PAGE_PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Joins labels with "、" and adds no separator after the last one. For [CAMERA, RECORD_AUDIO]
     * the result is "相机、麦克风". It returns null for a null or empty list.
     */
    public static String getPermissionStringList(List<String> deniedPermissions) {
        if (null == deniedPermissions || deniedPermissions.isEmpty()) {
            return null;
        }

        String result = "";
        for (int i = 0; i < deniedPermissions.size(); i++) {
            String name = getPermissionString(deniedPermissions.get(i));

            if (i == deniedPermissions.size() - 1) {
                result += name;
            } else {
                result += name + "、";
            }
        }

        return result;
    }

    /**
     * Unknown permissions map to "", which still takes a separator slot in the joined list.
     */
    public static String getPermissionString(String permissionsString) {
        if (Manifest.permission.CAMERA.equals(permissionsString)) {
            return "相机";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionsString)) {
            return "存储文件";
        } else if (Manifest.permission.RECORD_AUDIO.equals(permissionsString)) {
            return "麦克风";
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permissionsString)) {
            return "手机通话状态";
        }

        return "";
    }

    /**
     * Passed to requestPermissions and compared again in requestPermissionsResult to match a
     * result with its request.
     */
    public static final int EDIT_PAGE_REQUEST_CODE = 0x01;
    public static final int LIVE_PAGE_REQUEST_CODE = 0x02;
    public static final int DOWNLOAD_PAGE_REQUEST_CODE = 0x03;
    public static final int PICTURE_BOOK_PAGE_REQUEST_CODE = 0x04;
    public static final int PAY_PAGE_REQUEST_CODE = 0x05;
    public static final int INSTALL_PACKAGE_REQUEST_CODE = 0x06;

    /**
     * Single pending slot shared by all pages.
     */
    private static ResultCallback<Boolean> mResultCallback;
    /**
     * -1 until the first request on API 23 or later.
     */
    private static int mRequestCode = -1;

    /**
     * Each page helper only supplies its own request code and permission array.
     */
    public static void requestEditPagePermission(@NonNull ResultCallback<Boolean> resultCallback, @NonNull Activity activity) {
        requestPermission(resultCallback, activity, EDIT_PAGE_REQUEST_CODE, EDIT_PAGE_PERMISSIONS);
    }

    public static void requestLivePagePermission(@NonNull ResultCallback<Boolean> resultCallback, @NonNull Activity activity) {
        requestPermission(resultCallback, activity, LIVE_PAGE_REQUEST_CODE, LIVE_PAGE_PERMISSIONS);
    }

    public static void requestDownloadPagePermission(@NonNull ResultCallback<Boolean> resultCallback, @NonNull Activity activity) {
        requestPermission(resultCallback, activity, DOWNLOAD_PAGE_REQUEST_CODE, DOWNLOAD_PAGE_PERMISSIONS);
    }

    public static void requestBookPagePermission(@NonNull ResultCallback<Boolean> resultCallback, @NonNull Activity activity) {
        requestPermission(resultCallback, activity, PICTURE_BOOK_PAGE_REQUEST_CODE, PICTURE_BOOK_PAGE_PERMISSIONS);
    }

    public static void requestPayPagePermission(@NonNull ResultCallback<Boolean> resultCallback, @NonNull Activity activity) {
        requestPermission(resultCallback, activity, PAY_PAGE_REQUEST_CODE, PAY_PAGE_PERMISSIONS);
    }

    public static void requestPermission(@NonNull ResultCallback<Boolean> resultCallback, @NonNull Activity activity, int requestCode, @NonNull String... permissions) {
        // Below API 23 permissions are granted at install, so success is reported at once. With a
        // null callback nothing is reported.
        if (Build.VERSION.SDK_INT < 23) {
            if (resultCallback != null) {
                Logger.d(TAG, "< M.");
                resultCallback.callback(true);
                clear();
            }

            return;
        }

        // An empty array returns without calling the callback and without storing anything.
        if (permissions == null || permissions.length == 0) {
            Logger.e(TAG, "requestPermission##error permissions is null.");
            return;
        }

        // Stored before the check, so mRequestCode stays set even when no system request is made.
        PermissionsUtils.mResultCallback = resultCallback;
        PermissionsUtils.mRequestCode = requestCode;
        List<String> deniedPermissions = new ArrayList<>();
        // The app's target SDK decides which self-check selfPermissionGranted uses.
        int sdkVersion = DeviceUtil.getTargetSdkVersion(MainApplication.getContext());

        for (String permission : permissions) {
            if (!selfPermissionGranted(sdkVersion, permission)) {
                deniedPermissions.add(permission);
            }
        }

        // Only missing permissions are requested, and the answer arrives later through
        // requestPermissionsResult. When nothing is missing, the callback gets true synchronously.
        if (!deniedPermissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, deniedPermissions.toArray(new String[deniedPermissions.size()]), requestCode);
        } else if (resultCallback != null) {
            Logger.d(TAG, "all allow.");
            resultCallback.callback(true);
            clear();
        }
    }

    /**
     * 判断对应权限是否已经授予
     */
    private static boolean selfPermissionGranted(int targetSDKVersion, String permission) {
        // Starts true, so below Android M every permission counts as granted.
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // target 低于 23 时使用 PermissionChecker 检查
            result = (targetSDKVersion >= Build.VERSION_CODES.M ? MainApplication.getContext().checkSelfPermission(permission) : PermissionChecker.checkSelfPermission(MainApplication.getContext(), permission)) == PermissionChecker.PERMISSION_GRANTED;
        }

        return result;
    }

    /**
     * 请求权限回调
     */
    public static void requestPermissionsResult(Activity activity, int requestCode, boolean hasAllGranted, List<String> forbidList) {
        // A result for another request code drops the stored callback without calling it.
        if (requestCode != mRequestCode) {
            clear();
            return;
        }

        if (mResultCallback != null) {
            mResultCallback.callback(hasAllGranted);
        }

        // Cleared before the dialog, so a repeated result for the same code finds no callback.
        clear();

        // The settings dialog appears only when the caller passes refused permissions.
        if (forbidList == null || forbidList.isEmpty()) {
            return;
        }

        // For CAMERA and WRITE_EXTERNAL_STORAGE the dialog text becomes "相机、存储文件访问受限".
        final String resultName = getPermissionStringList(forbidList);
        DialogManager.getInstance().showPermissionSettingDialog(activity, resultName + "访问受限",
                (yesView) -> DeviceUtil.jumpSettingPermission(MainApplication.getContext()),
                null);
    }

    /**
     * Resets only the callback. mRequestCode keeps its last value.
     */
    public static void clear() {
        mResultCallback = null;
    }
}
