/*
 * Returns a device id: the system ANDROID_ID when it is non-empty; otherwise a random id stored in
 * private preferences, so later calls return the same value.
 */
package com.dravaren.basesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备唯一标识: the Android id, or a random id kept in the app's preferences when there is none.
 */
public class UdidHelper {
    private static final String PREFS_NAME = "dravaren_udid";
    private static final String KEY_UDID = "udid";

    public static String getUdid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String udid = prefs.getString(KEY_UDID, null);
        if (udid == null) {
            // A dashless UUID is 32 hex characters; apply() writes to disk later, but the
            // in-memory preferences already hold the value for the next call.
            udid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_UDID, udid).apply();
        }
        return udid;
    }
}
