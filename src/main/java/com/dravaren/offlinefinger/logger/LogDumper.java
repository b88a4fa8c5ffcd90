/*
 * Supplies the base log directory on external storage and a singleton that the loggers hand each
 * line to through dumpLog. The nested LogDumperThread owns a background looper. recordLog posts
 * each line to it, and writeLine formats the line in logcat style and appends it to writer when
 * one is open.
 */
package com.dravaren.offlinefinger.logger;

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

    private static final String baseDirPath;

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat timeFormat;

    private FileWriter writer = null;

    static {
        // The static block runs once when the class loads, so the path reflects the external
        // storage location at that moment.
        baseDirPath = Environment.getExternalStorageDirectory().getPath() + "/dravaren";
        // This is month-day time with milliseconds, and it is the first field of each written
        // line.
        timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    }

    static LogDumper getInstance() {
        return LogDumperHolder.INSTANCE;
    }

    private LogDumper() {
        new SimpleDateFormat("yyyyMMddHHmmss");
    }

    String getBaseDirPath() {
        return baseDirPath;
    }

    void dumpLog(String appId, int tid, String module, String message,
                 String priority, Throwable throwable) {
    }

    private class LogDumperThread extends HandlerThread {

        private Handler mHandler;

        /**
         * start() must come before getLooper(). getLooper waits until the started thread has
         * prepared its looper, so the Handler posts onto this background thread.
         */
        public LogDumperThread() {
            super("LogDumperThread");
            start();
            mHandler = new Handler(getLooper());
        }

        void exit() {
            // Queued writes are removed first, so quitSafely has nothing left to drain and lines
            // not yet written are discarded.
            mHandler.removeCallbacksAndMessages(null);
            quitSafely();
        }

        void recordLog(String appId, int tid, String module,
                       String message, String priority, Throwable throwable) {
            // The lambda reorders the arguments into writeLine's (tid, appId, priority, module,
            // msg) order. The write itself happens later on the looper thread.
            mHandler.post(() -> writeLine(tid, appId, priority, module, message));
        }

        private void writeLine(int tid, String appId, String priority, String module, String msg) {
            String timeStr = timeFormat.format(new Date());
            try {
                // 18:59:31.438 5270-2886/com.android.systemui D/CarrierText: updateCarrierText
                String fullMsg = String.format("%s %d-%d/%s: %s/%s %s", timeStr,
                        android.os.Process.myPid(), tid,
                        appId, priority, module, msg);
                // With no writer open, the line is dropped. Otherwise each line is flushed at
                // once, so a crash loses at most the line being written.
                if (writer != null) {
                    writer.write(fullMsg);
                    writer.write("\r\n");
                    writer.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LogDumper.class.getSimpleName(), "msg" + ":" + e.getMessage());
            }
        }
    }

    private static class LogDumperHolder {
        private static final LogDumper INSTANCE = new LogDumper();
    }
}
