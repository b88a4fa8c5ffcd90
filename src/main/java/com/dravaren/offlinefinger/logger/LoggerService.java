/*
 * A singleton that joins the logging parts. Its constructor fetches the LogDumper and CrashHandler
 * singletons, and start installs the crash handler using the given context.
 */
package com.dravaren.offlinefinger.logger;

import android.content.Context;

public class LoggerService {

    private LogDumper logDumper;
    private CrashHandler crashHandler;

    private LoggerService() {
        logDumper = LogDumper.getInstance();
        crashHandler = CrashHandler.getInstance();
    }

    public static LoggerService getInstance() {
        return SingletonHolder.sInstance;
    }

    public void start(Context context) {
        crashHandler.init(context);
    }

    public void stop() {

    }

    public static class SingletonHolder {
        private static final LoggerService sInstance = new LoggerService();
    }
}
