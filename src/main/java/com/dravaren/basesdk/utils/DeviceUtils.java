package com.dravaren.basesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.dravaren.offlinefinger.utils.UdidType;
import com.dravaren.basesdk.common.utils.LogUtils;

import io.reactivex.annotations.Nullable;

import java.lang.reflect.Field;
import java.util.UUID;

/**
 * Static device identity helpers. init, customizeDeviceID and setCustomDeviceBrand set the values
 * the getters read.
 */
public class DeviceUtils {
    private static boolean isSupportFingerDd;

    private static String uniqueID;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    private static UdidType udidType;
    private static String customDeviceId;
    private static String customDeviceBrand;

    private static final String TAG = DeviceUtils.class.getSimpleName();

    public static void init(UdidType type){
        udidType = type;
    }

    public static void customizeDeviceID(String id){
        customDeviceId = id;
    }

    public static void setCustomDeviceBrand(String brand) {
        customDeviceBrand = brand;
    }

    /**
     * Returns the stored device id, or one generated according to the configured udid type.
     * @param context context
     * @return the corresponding id
     */
    @Nullable
    public static String getDeviceId(Context context) {
        LogUtils.d(TAG,"deviceID="+SharedPrefsUtils.getDeviceID(context));
        // A custom id overrides the stored one. A differing stored id is removed first, because
        // setDeviceID never overwrites a valid existing value.
        if (customDeviceId != null) {
            String id = SharedPrefsUtils.getDeviceID(context);
            if (!customDeviceId.equals(id)) {
                SharedPrefsUtils.removeDeviceID(context);
            }
            SharedPrefsUtils.setDeviceID(context, customDeviceId);
        }

        // The fallback from getDeviceIdByType is returned without being stored, so it is
        // recomputed on each call.
        String deviceId = SharedPrefsUtils.getDeviceID(context);
        if(deviceId != null){
            return deviceId;
        }else {
            return getDeviceIdByType(context, udidType);
        }
    }

    /**
     * Any type other than SERIAL_NUMBER, including null when init was never called, goes to
     * UdidHelper.
     */
    private static String getDeviceIdByType(Context context, UdidType type) {
        if (type == UdidType.SERIAL_NUMBER) {
            return getDeviceSN();
        } else {
            return UdidHelper.getUdid(context);
        }
    }

    /**
     * Returns null when the package is not found or any other throwable occurs.
     */
    public static String getAPPLocalVersion(Context ctx) {
            // 获取packagemanager的实例
            PackageManager packageManager = ctx.getPackageManager();
            try {
                // getPackageName()是你当前类的包名，0代表是获取版本信息
                try {
                    return packageManager.getPackageInfo(ctx.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    return null;
                }
            }catch (Throwable e){
            }
            return null;

    }

    /**
     * Checks in order: custom brand, rk312x models, the finger flag, then brand_model. Spaces are
     * removed and text lowercased, e.g. BRAND "Foo Bar" and MODEL "X 1" give "foobar_x1".
     */
    public static String getDeviceBrand() {
        if(customDeviceBrand != null)
            return customDeviceBrand;
        //for rk
        if(getDeviceModel().replaceAll(" ", "").toLowerCase().contains("rk312x"))
            return isSupportFingerDd ? "DEMO_I6s" : Build.ID.replaceAll(" ", "").toLowerCase() + "_" + Build.MODEL.replaceAll(" ", "").toLowerCase();
        //for customized device
        if(isSupportFingerDd){
            return "USB_A3";
        }else{
            return Build.BRAND.replaceAll(" ", "").toLowerCase() + "_" + Build.MODEL.replaceAll(" ", "").toLowerCase();
        }
    }

    private static String getDeviceModel() {
        return Build.MODEL.replaceAll(" ", "").toLowerCase();
    }

    /**
     * @return serial number of device, or "unknown" if it cannot be read
     */
    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    private static String getDeviceSN() {
        // Stays "unknown" when reading the serial throws, such as a SecurityException from
        // getSerial without permission.
        String serial = "unknown";
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
                serial = Build.getSerial();
            }else {
                serial = Build.SERIAL;
            }
        } catch (Exception ignored) {

        }
        return serial;
    }

    /**
     * Builds a pseudo id from the lengths of several build fields,
     * combined with the hash of Build.SERIAL into a UUID.
     * @return device pseudoid
     */
    private static String getVTDeviceID() {
        // Each term is the last digit of a field length, so the result is "35" plus seven digits,
        // e.g. a BOARD length of 12 contributes 2.
        String pseudoid = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;
        String myUDID = "";
        try{
            Class<?> myClass = Build.class;
            Field field = myClass.getField("SERIAL");
            Object o = field.get(null);
            String serial = o.toString();
            //use pseudoid + serial to generate unique ID
            myUDID =  new UUID(pseudoid.hashCode(), serial.hashCode()).toString();
        }catch(Exception e){
            // When SERIAL cannot be read, a fixed string replaces it, so the id then depends only
            // on the build fields.
            String serial = "serial";
            //use pseudoid to generate unique ID
            myUDID = new UUID(pseudoid.hashCode(),serial.hashCode()).toString();
        }
        return myUDID;
    }

    /**
     * Returns a random UUID generated once and persisted in shared preferences.
     * @param context A available context.
     * @return the persisted unique id
     */
    private static synchronized String getVTDeviceID1(Context context) {
        // Don't keep generating unique IDs;
        // Keep 1 unique ID for each unique device.

        if ( uniqueID == null ) {
            // Look for a saved device ID.
            SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            // Try to get the saved device ID, which could be null.
            uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            // Check to see if we found a saved device ID.
            if ( uniqueID == null ) {
                // Generate a new one and persist it.
                uniqueID = UUID.randomUUID().toString();
                // apply writes asynchronously. The cached uniqueID already holds the value, so
                // later calls in this process see it at once.
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply(); // Note: apply is async when compared to commit.
            }
        }
        return uniqueID;
    }

    /**
     * <p>
     * Get android ID value of device.
     * </p>
     * @param context activity of application running on
     * @return android id
     */
    private static String getAndroidID(Context context){
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
