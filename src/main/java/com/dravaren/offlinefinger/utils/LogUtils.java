/*
 * Static logging facade that forwards every call to one shared VTLogger, built with debugging off,
 * a WARN log level and the app ID. Each method passes the caller's stack trace element from
 * VTLogger along with the tag and message.
 */
package com.dravaren.offlinefinger.utils;

import android.util.Log;

import com.dravaren.offlinefinger.logger.VTLogger;

public class LogUtils {

	private static VTLogger logger = new VTLogger.Builder()
			.setDebuggable(false)
			.setLogLevel(Log.WARN)
			.setAppID("com.dravaren.offlinefinger")
			.build();
	
	public static void d(String tag, String message) {
		logger.d(VTLogger.getCallerStackTraceElement() , tag, message);
	}
	
	public static void e(String tag, String message) {
		logger.e(VTLogger.getCallerStackTraceElement(), tag, message);
	}
	
	public static void i(String tag, String message) {
		logger.i(VTLogger.getCallerStackTraceElement(), tag, message);
	}
	
	public static void v(String tag, String message) {
		logger.v(VTLogger.getCallerStackTraceElement(), tag, message);
	}
	
	public static void w(String tag, String message) {
		logger.w(VTLogger.getCallerStackTraceElement(), tag, message);
	}
}
