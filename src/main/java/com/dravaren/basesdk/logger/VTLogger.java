/*
 * Configurable logger built through Builder. Each level method returns unless debuggable is true
 * and the configured level is at least that method's constant, then prefixes the message with the
 * caller frame's method and line, writes it to logcat under a tag that may carry the module name,
 * and hands the same text to the LogDumper singleton. Formatting goes through a reusable
 * per-thread Formatter.
 */
package com.dravaren.basesdk.logger;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.Formatter;

public class VTLogger {

    /**
     * Lower numbers are more severe: a logger set to LEVEL_INFO (3) passes e, w and i but drops d
     * (4) and v (5). The unset default of 0 drops everything.
     */
    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;
    public static final int LEVEL_VERBOSE = 5;

    private boolean debuggable;
    private int level;
    private String appID = "";
    private boolean uploadLogFlag;
    private String moduleName;

    private final ThreadLocal<ThreadFormatter> thread_local_formatter = new ThreadLocal<ThreadFormatter>() {
        @Override
        protected ThreadFormatter initialValue() {
            return new ThreadFormatter();
        }
    };
    private LogDumper logDumper = LogDumper.getInstance();

    public static class Builder {
        private VTLogger logger;

        {
            // Instance initializer: each Builder owns one VTLogger, and build returns that same
            // object, so setters called after build still change it.
            logger = new VTLogger();
        }

        public VTLogger build() {
            return logger;
        }

        public Builder setAppID(String id) {
            logger.appID = id;
            return this;
        }

        public Builder setDebuggable(boolean debug) {
            logger.debuggable = debug;
            return this;
        }

        public Builder setLogLevel(int level) {
            logger.level = level;
            return this;
        }

        public Builder setModuleName(String name) {
            logger.moduleName = name;
            return this;
        }

        /**
         * A null Boolean throws NullPointerException when unboxed into the primitive field.
         */
        public Builder setUploadLogFlag(Boolean flag) {
            logger.uploadLogFlag = flag;
            return this;
        }
    }

    /**
     * A Formatter needs external synchronization when shared across threads, so
     * thread_local_formatter gives each thread its own, created by initialValue on that thread's
     * first format call.
     */
    private class ThreadFormatter {
        private StringBuilder buffer = new StringBuilder();
        private Formatter formatter = new Formatter(buffer);

        public ThreadFormatter() {
        }

        public String format2(String fmt, Object... args) {
            formatter.format(fmt, args);
            String msg = buffer.toString();
            // Resetting the shared buffer keeps each result separate; without it every call would
            // also return all earlier messages.
            buffer.setLength(0);
            return msg;
        }
    }

    @NonNull
    private String generateLogcatTag(@Nullable String module, @NonNull String tag) {
        // Example: module Login and tag Auth give Login-Auth; with moduleName unset the tag is
        // used alone.
        if (module != null) {
            return module + "-" + tag;
        } else {
            return tag;
        }
    }

    @SuppressLint("DefaultLocale")
    private String generateMsg(final StackTraceElement ste, String msg) {
        return format("%s(Line:%d) %s", ste.getMethodName(), ste.getLineNumber(), msg);
    }

    public static StackTraceElement getCallerStackTraceElement() {
        final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        // The fixed index only fits when this is called from a method that the reported code calls
        // directly, as LogUtils does. From any other depth it returns the wrong frame. On ART the
        // stack starts with VMStack.getThreadStackTrace; a JVM host has one frame less, so a
        // thread's run() calling LogUtils has only 4 frames there and gets the last one.
        return stack[Math.min(4, stack.length - 1)];
    }

    private VTLogger() {
    }

    public void d(StackTraceElement ste, String tag, String msg) {
        if (!debuggable || level < LEVEL_DEBUG) {
            return;
        }

        msg = generateMsg(ste, msg);
        Log.d(generateLogcatTag(moduleName, tag), msg);
        // The dumped line gets the plain tag without the module prefix, and the message already
        // carries the caller prefix.
        logDumper.log(appID, android.os.Process.myTid(), tag, msg, "D", null);
    }

    public void e(StackTraceElement ste, String tag, String msg) {
        if (!debuggable || level < LEVEL_ERROR) {
            return;
        }

        msg = generateMsg(ste, msg);
        Log.e(generateLogcatTag(moduleName, tag), msg);
        logDumper.log(appID, android.os.Process.myTid(), tag, msg, "E", null);
    }

    public String format(String fmt, Object... args) {
        ThreadFormatter formatter = thread_local_formatter.get();
        if (formatter == null) {
            return "";
        }
        return formatter.format2(fmt, args);
    }

    public String getLogPath() {
        return logDumper.getLogDirPath();
    }

    public void i(StackTraceElement ste, String tag, String msg) {
        if (!debuggable || level < LEVEL_INFO) {
            return;
        }
        msg = generateMsg(ste, msg);
        Log.i(generateLogcatTag(moduleName, tag), msg);
        logDumper.log(appID, android.os.Process.myTid(), tag, msg, "I", null);
    }

    public void v(StackTraceElement ste, String tag, String msg) {
        if (!debuggable || level < LEVEL_VERBOSE) {
            return;
        }
        msg = generateMsg(ste, msg);
        Log.v(generateLogcatTag(moduleName, tag), msg);
        logDumper.log(appID, android.os.Process.myTid(), tag, msg, "V", null);
    }

    public void w(StackTraceElement ste, String tag, String msg) {
        if (!debuggable || level < LEVEL_WARN) {
            return;
        }
        msg = generateMsg(ste, msg);
        Log.w(generateLogcatTag(moduleName, tag), msg);
        logDumper.log(appID, android.os.Process.myTid(), tag, msg, "W", null);
    }
}
