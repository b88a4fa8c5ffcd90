/*
 * A per-module logger, configured through Builder, that writes to logcat and passes each line to
 * the shared LogDumper. Each level method takes the caller's stack frame and returns early unless
 * debuggable is set and the configured level reaches its own. Otherwise it prefixes the message
 * with method name and line number and uses moduleName-module as the logcat tag. Formatting goes
 * through a StringBuilder and Formatter pair kept per thread, so threads never share a buffer.
 */
package com.dravaren.offlinefinger.logger;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.Formatter;

public class VTLogger {

    public static final int LEVEL_ERROR = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_INFO = 3;
    public static final int LEVEL_DEBUG = 4;
    public static final int LEVEL_VERBOSE = 5;

    private LogDumper logDumper;

    private boolean debuggable;
    private boolean uploadLogFlag;

    private String appID = "";
    private String moduleName;
    private int level;

    /**
     * Each thread gets its own FormatBuffer, because Formatter and StringBuilder are not
     * thread-safe. initialValue creates the buffer on a thread's first get().
     */
    private final ThreadLocal<FormatBuffer> thread_local_formatter = new ThreadLocal<FormatBuffer>() {
        @Override
        protected FormatBuffer initialValue() {
            return new FormatBuffer();
        }
    };

    private class FormatBuffer {
        private StringBuilder buffer;
        private Formatter formatter;

        public FormatBuffer() {
            buffer = new StringBuilder();
            formatter = new Formatter(buffer);
        }

        /**
         * Formatter appends into buffer, so the text is copied out and the buffer emptied before
         * returning. Without setLength(0), the next call would also return every earlier message.
         */
        public String format3(final String fmt, final Object... args) {
            formatter.format(fmt, args);
            final String ret = buffer.toString();
            buffer.setLength(0);
            return ret;
        }
    }

    private String generateLogcatTag(@Nullable String prefix, @NonNull String module) {
        // A null prefix leaves the module as the tag. Prefix "fds" with module "login" gives
        // "fds-login".
        if (prefix != null) {
            module = prefix + "-" + module;
        }
        return module;
    }

    @SuppressLint("DefaultLocale")
    private String generateMsg(StackTraceElement element, String msg) {
        String className = element.getClassName();
        int index = className.lastIndexOf(".");
        className = className.substring(index + 1);

        // The result reads like "onSuccess(Line:42) token stored": the caller's method name, its
        // line number, then the message.
        return format("%s(Line:%d) %s",
                element.getMethodName(),
                element.getLineNumber(),
                msg);
    }

    public void v(StackTraceElement element, String module, String msg) {
        // debuggable gates every level, errors included, so a logger built without it emits
        // nothing.
        if (!debuggable || level < LEVEL_VERBOSE) {
            return;
        }
        msg = generateMsg(element, msg);
        Log.v(generateLogcatTag(moduleName, module), msg);
        // myTid is read here on the logging thread, so the dumped line names the thread that
        // logged, not the writer thread.
        logDumper.dumpLog(appID, android.os.Process.myTid(), module, msg, "V", null);
    }

    public void d(StackTraceElement element, String module, String msg) {
        if (!debuggable || level < LEVEL_DEBUG) {
            return;
        }
        msg = generateMsg(element, msg);
        Log.d(generateLogcatTag(moduleName, module), msg);

        logDumper.dumpLog(appID, android.os.Process.myTid(), module, msg, "D", null);
    }

    public void i(StackTraceElement element, String module, String msg) {
        if (!debuggable || level < LEVEL_INFO) {
            return;
        }
        msg = generateMsg(element, msg);
        Log.i(generateLogcatTag(moduleName, module), msg);
        logDumper.dumpLog(appID, android.os.Process.myTid(), module, msg, "I", null);
    }

    public void w(StackTraceElement element, String module, String msg) {
        if (!debuggable || level < LEVEL_WARN) {
            return;
        }
        msg = generateMsg(element, msg);
        Log.w(generateLogcatTag(moduleName, module), msg);

        logDumper.dumpLog(appID, android.os.Process.myTid(), module, msg, "W", null);
    }

    public void e(StackTraceElement element, String module, String msg) {
        if (!debuggable || level < LEVEL_ERROR) {
            return;
        }
        msg = generateMsg(element, msg);
        Log.e(generateLogcatTag(moduleName, module), msg);

        logDumper.dumpLog(appID, android.os.Process.myTid(), module, msg, "E", null);
    }

    public String format(final String fmt, final Object... args) {
        final FormatBuffer buffer = thread_local_formatter.get();
        return buffer != null ? buffer.format3(fmt, args) : "";
    }

    public static StackTraceElement getCallerStackTraceElement() {
        // The index counts frames from the top of the array that getStackTrace returns, so it
        // picks a frame a fixed number of calls above this one. Adding or removing a wrapper
        // between the call site and here changes which frame comes back.
        return Thread.currentThread().getStackTrace()[4];
    }

    public String getLogPath() {
        return logDumper.getBaseDirPath();
    }

    /**
     * Every setter writes straight into one VTLogger, and build returns that same object. Setters
     * called on the builder after build therefore still change a logger already in use.
     */
    public static class Builder {
        private VTLogger logger;

        public Builder() {
            logger = new VTLogger();
        }

        public Builder setModuleName(String module) {
            logger.moduleName = module;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            logger.debuggable = debuggable;
            return this;
        }

        /**
         * The Boolean is unboxed here, so passing null throws NullPointerException.
         */
        public Builder setUploadLogFlag(Boolean uploadLog) {
            logger.uploadLogFlag = uploadLog;
            return this;
        }

        public Builder setAppID(String appId) {
            logger.appID = appId;
            return this;
        }

        public Builder setLogLevel(int level) {
            logger.level = level;
            return this;
        }

        public VTLogger build() {
            return logger;
        }

    }

    private VTLogger() {
        this.logDumper = LogDumper.getInstance();
    }
}
