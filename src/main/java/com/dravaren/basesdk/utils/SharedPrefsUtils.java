/*
 * Reads and writes the app code, device id, license and last upload-log time in a single private
 * preferences file. Writes use apply, so values are visible in memory at once while the disk write
 * happens later. The device id is guarded: the INVALID_DEVICE_ID value counts as absent on read
 * and may be overwritten. Any other stored id is kept until removeDeviceID clears it, as
 * DeviceUtils.getDeviceId does before storing a differing custom id.
 */
package com.dravaren.basesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.annotations.Nullable;

/**
 * @des SharedPreferences工具类
 */
@SuppressWarnings({"unused", "all"})
public class SharedPrefsUtils {
    private final static String FILE_NAME = "dravaren";
    private final static String KEY_APPCODE = "appCode";
    private final static String KEY_DEVICE_ID = "deviceId";
    private final static String KEY_LICENSE = "license";
    private final static String KEY_UPLOAD_LOG = "uploadlog";

    private final static String INVALID_DEVICE_ID = "020000000000";

    /**
     * 存AppCode
     *
     * @param context context
     */
    public static void setAppCode(Context context, String appCode) {
        // Setters go through the application context while most getters use the given context;
        // both open the same named file.
        context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_APPCODE, appCode)
                .apply();
    }

    /**
     * 获取AppCode
     *
     * @param context context
     */
    public static String getAppCode(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_APPCODE, null);
    }

    /**
     * 获取DeviceId
     *
     * @param context context
     */
    @Nullable
    public static String getDeviceID(Context context) {
        String id = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, null);
        // Returns null for the invalid marker, so callers treat it like a missing id.
        if(isDeviceIdInvalid(id))
            return null;
        return id;
    }

    public static void setDeviceID(Context context, String deviceId) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        String id = sp.getString(KEY_DEVICE_ID, null);
        // Writes only when no id or the invalid marker is stored; a new id is ignored while
        // another valid id is present.
        if(id == null || isDeviceIdInvalid(id))
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    private static boolean isDeviceIdInvalid(String id) {
        return INVALID_DEVICE_ID.equals(id);
    }

    public static void removeDeviceID(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(KEY_DEVICE_ID).apply();
    }

    public static void setLicense(Context context, String license) {
        context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(KEY_LICENSE, license)
                .apply();
    }

    public static String getLicense(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(KEY_LICENSE, null);
    }

    public static void setUploadLogTime(Context context, long time) {
        context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
                .edit()
                .putLong(KEY_UPLOAD_LOG, time)
                .apply();
    }

    public static long getUploadLogTime(Context context) {
        // Falls back to the fixed default 1575606784L when no time has been stored.
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getLong(KEY_UPLOAD_LOG, 1575606784L);
    }

}
