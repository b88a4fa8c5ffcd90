/*
 * Writes each uncaught exception to a timestamped trace file on external storage and then passes
 * it on. init must run first: it remembers the current default handler, installs this singleton in
 * its place and caches the app's package info. When a crash happens, uncaughtException writes the
 * file and prints the stack. It then hands the exception to the remembered handler, or kills the
 * process if there was none.
 */
package com.dravaren.offlinefinger.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dravaren.offlinefinger.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    /**
     * The pattern uses only dashes and an underscore, with no colons, so the formatted time can go
     * straight into a file name.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    private static final String crashLogDir =
            Environment.getExternalStorageDirectory().getPath() + "/dravaren/crash-log/";

    private PackageInfo packageInfo;
    private Thread.UncaughtExceptionHandler previousHandler;

    private CrashHandler() {
    }

    static CrashHandler getInstance() {
        return CrashHandlerHolder.INSTANCE;
    }

    void init(Context context) {
        // The old handler is read before this one replaces it, so the handler that was installed
        // before still runs after the log is written.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        PackageManager pm = context.getApplicationContext().getPackageManager();
        try {
            // If the lookup fails, packageInfo stays null and writeDeviceInfo writes no header
            // lines at all.
            packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        writeCrashLog(e);
        e.printStackTrace();

        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        } else {
            // no previous handler: kill the process ourselves
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private void writeCrashLog(Throwable throwable) {
        String sdStatus = Environment.getExternalStorageState();
        // Without mounted external storage, no file is written, but the crash still reaches the
        // previous handler.
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard unmounted");
            return;
        }

        File dir = new File(crashLogDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        long timestamp = System.currentTimeMillis();
        String time = dateFormat.format(new Date(timestamp));
        // There is one file per crash, named to the second. FileWriter truncates an existing file,
        // so two crashes in the same second leave only the later trace.
        File file = new File(crashLogDir, "crash_" + time + ".trace");
        try {
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            throwable.printStackTrace(pw);
            // close flushes the BufferedWriter. Without it, the buffered text might never reach
            // the file before the process dies.
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeDeviceInfo(PrintWriter pw) {
        // When packageInfo is missing, the OS, vendor, model and ABI lines are skipped along with
        // the version line.
        if (packageInfo == null) {
            return;
        }
        pw.print("App Version: ");
        pw.print(packageInfo.versionName);
        pw.print('_');
        pw.println(packageInfo.versionCode);

        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);
        pw.print("Model: ");
        pw.println(Build.MODEL);
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    /**
     * This holder class defers creation until the first getInstance call. JVM class initialisation
     * guarantees a single instance without locking.
     */
    private static class CrashHandlerHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }
}
