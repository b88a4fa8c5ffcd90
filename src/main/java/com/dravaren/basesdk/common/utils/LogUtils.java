/*
 * Static facade that forwards tagged messages at five levels to one shared VTLogger, passing the
 * caller's stack frame so each message is prefixed with the calling method and line.
 */
package com.dravaren.basesdk.common.utils;

import com.dravaren.basesdk.logger.VTLogger;

public class LogUtils {
    private static VTLogger logger;

    static {
        // Built once when the class loads; with debuggable false, every VTLogger level method
        // returns before writing, so these calls emit nothing while this setting stays.
        logger = new VTLogger.Builder()
                .setDebuggable(false)
                .setLogLevel(VTLogger.LEVEL_VERBOSE)
                .setAppID("com.dravaren.basesdk").build();

    }

    public static void d(String TAG, String msg) {
        logger.d(VTLogger.getCallerStackTraceElement(), TAG, msg);
    }

    public static void e(String TAG, String msg) {
       logger.e(VTLogger.getCallerStackTraceElement(), TAG, msg);
    }

    public static void i(String TAG, String msg) {
        logger.i(VTLogger.getCallerStackTraceElement(), TAG, msg);
    }

    public static void v(String TAG, String msg) {
        logger.v(VTLogger.getCallerStackTraceElement(), TAG, msg);
    }

    public static void w(String TAG, String msg) {
        logger.w(VTLogger.getCallerStackTraceElement(), TAG, msg);
    }
}
