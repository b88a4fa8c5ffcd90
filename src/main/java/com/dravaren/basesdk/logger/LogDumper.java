/*
 * Singleton holding the SDK's log directory paths and a background writer thread that formats log
 * lines and appends them to fileWriter when one is open. getLogDirPath returns the parent dravaren
 * directory, not its log subfolder.
 */
package com.dravaren.basesdk.logger;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class LogDumper {
    private static final String logDirPath = Environment.getExternalStorageDirectory().getPath() + "/dravaren/log";

    private static final String crashlogDirPath = Environment.getExternalStorageDirectory().getPath() + "/dravaren";
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");

    private FileWriter fileWriter = null;

    private class LogDumperThread extends HandlerThread {
        private Handler mHandler;

        /**
         * start must come before getLooper, which returns the looper only once the thread is
         * running; work posted to mHandler then runs in order on this thread.
         */
        public LogDumperThread() {
            super("LogDumperThread");
            start();
            mHandler = new Handler(getLooper());
        }

        private void writeLog(int threadId, String appId, String level, String tag, String msg) {
            String time = timeFormat.format(new Date());
            try {
                // Example: pid 1200, thread 1207, app id com.dravaren.basesdk, level D, tag Net
                // and message ok give "<time> 1200-1207/com.dravaren.basesdk: D/Net ok"; each line
                // is flushed right away.
                String s = String.format("%s %d-%d/%s: %s/%s %s", time, android.os.Process.myPid(), threadId, appId, level, tag, msg);
                if (fileWriter != null) {
                    fileWriter.write(s);
                    fileWriter.write("\r\n");
                    fileWriter.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LogDumper.class.getSimpleName(), "msg:" + e.getMessage());
            }
        }

        void exit() {
            // Queued writes are dropped first, so quitSafely ends the looper without draining
            // them.
            mHandler.removeCallbacksAndMessages(null);
            quitSafely();
        }
        void recordLog(String appId, int threadId, String tag, String msg, String level, Throwable e) {
             mHandler.post(() -> writeLog(threadId, appId, level, tag, msg));
        }
    }

    private static class LogDumperHolder {
        private static final LogDumper INSTANCE = new LogDumper();
    }

    static LogDumper getInstance() {
        return LogDumperHolder.INSTANCE;
    }

    String getLogDirPath() {
        return crashlogDirPath;
    }

    private LogDumper() {
    }

    void log(String appId, int thread_id, String tag, String msg, String level, Throwable stacktrace) {
    }

}
