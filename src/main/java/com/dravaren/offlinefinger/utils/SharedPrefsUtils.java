/*
 * Reads and writes the app code, license, device ID and last log-upload time in one private
 * SharedPreferences file. Some methods open it through the application context and others through
 * the given context; both reach the same file. Writes use apply, which updates memory at once and
 * saves to disk in the background.
 */
package com.dravaren.offlinefinger.utils;

import android.content.Context;
import android.content.SharedPreferences;

import io.reactivex.annotations.Nullable;

public class SharedPrefsUtils {
	/**
	 * Sentinel device ID treated as no ID at all: getDeviceID hides it, and setDeviceID may
	 * replace it.
	 */
	private static final String INVALID_DEVICE_ID = "020000000000";
	private static final String FILE_NAME = "dravaren";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_UPLOAD_LOG = "uploadlog";
	private static final String KEY_APPCODE = "appCode";
	private static final String KEY_LICENSE = "license";

	public static String getAppCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(KEY_APPCODE, null);
	}

	@Nullable
	public static String getDeviceID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String deviceID =  sp.getString(KEY_DEVICE_ID, null);
		// Null both when nothing is stored and when the stored value is the sentinel.
		if (isDeviceIdInvalid(deviceID)) {
			return null;
		}

		return deviceID;
	}

	public static String getLicense(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		return sp.getString(KEY_LICENSE, null);
	}

	public static long getUploadLogTime(Context context) {
		SharedPreferences sp = context
				.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		// Returns this fixed default when no upload time has been stored.
		return sp.getLong(KEY_UPLOAD_LOG, 1575606784L);
	}

	private static boolean isDeviceIdInvalid(String deviceId) {
		return INVALID_DEVICE_ID.equals(deviceId);
	}

	public static void removeDeviceID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().remove(KEY_DEVICE_ID).apply();
	}

	public static void setAppCode(Context context, String appCode) {
		SharedPreferences sp = context
				.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_APPCODE, appCode).apply();
	}

	public static void setDeviceID(Context context, String udid) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		String spUdid = sp.getString(KEY_DEVICE_ID, null);
		// Writes only when nothing is stored or the stored value is the sentinel, so a real ID,
		// once saved, stays until removeDeviceID clears it. With "abc" stored, for example, "abc"
		// is kept whatever udid is passed.
		if (spUdid == null || isDeviceIdInvalid(spUdid)) {
			sp.edit().putString(KEY_DEVICE_ID, udid).apply();
		}
	}

	public static void setLicense(Context context, String license) {
		SharedPreferences sp = context
				.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_LICENSE, license).apply();
	}

	public static void setUploadLogTime(Context context, long timestamp) {
		SharedPreferences sp = context
				.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);

		sp.edit().putLong(KEY_UPLOAD_LOG, timestamp).apply();
	}
}
