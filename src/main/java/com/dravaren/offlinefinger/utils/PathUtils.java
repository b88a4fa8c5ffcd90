/*
 * Resolves where the app keeps its files. getAppFilesDirPath returns a path set through
 * customizeAppFilesPath, creating it if it is missing. Otherwise it returns the external files
 * directory, which prefers the fixed /storage/sdcard1 location when that storage is mounted. The
 * book and finger-audio helpers format paths under that root and return them only if they exist on
 * disk; the download path is built without any check.
 */
package com.dravaren.offlinefinger.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtils {
	private static final String TAG = PathUtils.class.getSimpleName();

	private static final String STORAGE_PATH_SD2 = "/storage/sdcard1";
	private static final String BOOK_FILES_PATH = "%s/%d/";
	private static final String BOOK_AUDIO_CONFIG_PATH = "%s/%d/audio.json";
	private static final String FINGER_AUDIO_CONFIG_PATH = "%s/%d/finger/finger.json";
	public static final String FILE_NAME_UNZIP_FLAG = "unzip.txt";

	//user customized files dir
	private static String appFilesDirPath = null;

	/**
	 * Read once, when the class loads.
	 */
	public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static void customizeAppFilesPath(String newPath) {
		appFilesDirPath = newPath;
	}

	public static String getApkDownloadPath() {
		return EXTERNAL_STORAGE_PATH;
	}

	//Get the root directory for the app files
	public static String getAppFilesDirPath(Context context) {
		if (appFilesDirPath == null) {
			return getExternalFilesDirPath(context);
		} else {
			File file = new File(appFilesDirPath);
			if(!file.exists()) {
				// The path is returned whether or not mkdirs succeeds.
				file.mkdirs();
			}

			return appFilesDirPath;
		}
	}

	@SuppressLint("DefaultLocale")
	//Get audio config file path for book
	public static String getBookAudioConfigPath(Context context, int bookID) {
		// For example, root "/data/files" and bookID 7 give "/data/files/7/audio.json"; null means
		// that file is not on disk.
		String path = String.format(BOOK_AUDIO_CONFIG_PATH, getAppFilesDirPath(context), bookID);
		return new File(path).exists()? path : null;
	}

	@SuppressLint("DefaultLocale")
	//Get root directory for book
	public static String getBookFilesPath(Context context, int bookID) {
		String path = String.format(BOOK_FILES_PATH, getAppFilesDirPath(context), bookID);
		return new File(path).exists()? path : null;
	}

	public static String getDownloadDirPath(Context context) {
		return getAppFilesDirPath(context) + File.separator + "download";
	}

	public static String getExternalFilesDirPath(Context context) {
		String path;
		boolean isMounted = Environment.getStorageState(new File(STORAGE_PATH_SD2)).equals(Environment.MEDIA_MOUNTED);
		if (isMounted) {
			// An existing directory is used as it is; only a failed mkdirs falls back to the app's
			// own directory from getExternalFilesDir.
			path = STORAGE_PATH_SD2 + "/Android/data/com.wxb.huiben/files";
			File file = new File(path);
			if (!file.exists()) {
				boolean mkdirs = file.mkdirs();
				LogUtils.d(TAG, "result=" + mkdirs);
				if (!mkdirs) {
					path = context.getExternalFilesDir("").getAbsolutePath();
				}
			}
		} else {
			path = context.getExternalFilesDir("").getAbsolutePath();
		}

		return path;
	}

	public static String getFilesDirPath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}

	@SuppressLint("DefaultLocale")
	//Get finger recognition audio config file path
	public static String getFingerAudioConfigPath(Context context, int bookID) {
		// Same root and book folder as the audio config, one level down in finger/finger.json.
		String path = String.format(FINGER_AUDIO_CONFIG_PATH, getAppFilesDirPath(context), bookID);
		return new File(path).exists()? path : null;
	}
}
