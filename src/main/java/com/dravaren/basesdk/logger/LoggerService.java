/*
 * Singleton entry point for the logging services; start installs the crash handler, whose trace
 * files then carry app details read through the given context.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;

public class LoggerService {

    private LogDumper logDumper = LogDumper.getInstance();
    private CrashHandler crashHandler = CrashHandler.getInstance();

    public static class SingletonHolder {
        private static final LoggerService sInstance = new LoggerService();
    }

    public static LoggerService getInstance () {
        return LoggerService.SingletonHolder.sInstance;
    }

    private LoggerService() {
    }

    public void start(Context context) {
        crashHandler.init(context);
    }

    public void stop() {

    }
}
