/*
 * Writes uncaught exceptions to trace files on external storage before the process ends. init has
 * to run first: it saves the current default handler, installs this singleton in its place and
 * reads the app's package info. On a crash, uncaughtException writes a file with the time, app and
 * device details and the stack trace, prints the trace, then passes the exception to the saved
 * handler or, with none, kills the process.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 捕获全局异常处理类
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();

    private static final String CRASH_LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/dravaren/crash-log/";
    private static final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    //系统默认的UncaughtException处理类
    private Thread.UncaughtExceptionHandler defaultHandler;
    //需要获得一个包对象，因为我们要获取包的一些信息
    private PackageInfo packageInfo;

    /**
     * Holder idiom: JVM class initialization creates the one instance on the first getInstance
     * call without explicit locking.
     */
    private static class CrashHandlerHolder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    //获取CrashHandler实例
    static CrashHandler getInstance() {
        return CrashHandlerHolder.INSTANCE;
    }

    /**
     * uncaughtException 回调函数，在程序出现异常后被回调。
     * 1.收集错误信息并保存到崩溃日志文件。
     * 2.程序终止的处理。程序发生uncaughtException会导致程序终止，有2种选择：
     *   (1).由系统默认处理器来结束程序执行（defaultHandler）；
     *   (2).自己结束当前进程。
     **/
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        //收集崩溃信息并保存
        saveCrashLog(throwable);
        //在控制台打印日志
        throwable.printStackTrace();


        // The file is written before this point because this step ends the process: killProcess at
        // once, and the saved platform handler usually as well.
        if (defaultHandler != null) {
            //交给系统处理器处理
            defaultHandler.uncaughtException(thread, throwable);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    private CrashHandler() {
    }

    //获取系统默认的UncaughtException处理器，设置该CrashHandler为程序的默认处理器
    void init(Context context) {
        // Captured before replacement so the crash still reaches the previous handler; if the
        // package lookup below fails, packageInfo stays null and writeDeviceInfo writes nothing.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void saveCrashLog(Throwable throwable) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard unmounted");
            return;
        }
        File dir = new File(CRASH_LOG_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        long timestamp = System.currentTimeMillis();
        String time = dateFormat.format(new Date(timestamp));
        // For example "crash_<yyyy-MM-dd_HH-mm-ss>.trace" inside CRASH_LOG_DIR.
        File file = new File(CRASH_LOG_DIR, "crash_" + time + ".trace");
        try {
            // Only the FileWriter constructor can throw IOException here, since PrintWriter
            // records write errors instead of throwing; close flushes the buffer, without which
            // the text could be lost.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            throwable.printStackTrace(pw);
            pw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeDeviceInfo(PrintWriter pw) {
        if (packageInfo == null) {
            return;
        }
        // Example: versionName 1.2 and versionCode 12 give App Version: 1.2_12.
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
}
