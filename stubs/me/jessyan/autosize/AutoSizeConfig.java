// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeConfig (AndroidAutoSize is not served
// by any registry): the settings the app reads and writes, and the design width that
// AutoSizeCompat.autoConvertDensityOfGlobal fits to the screen width.
package me.jessyan.autosize;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

public class AutoSizeConfig {
    private static final String TAG = "AutoSize";
    private static final String KEY_DESIGN_WIDTH_IN_DP = "design_width_in_dp";

    private static volatile AutoSizeConfig sInstance;

    private final Application mApplication;
    private boolean mLog = true;
    private boolean mUseDeviceSize;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mDesignWidthInDp;

    public static AutoSizeConfig getInstance() {
        if (sInstance == null) {
            synchronized (AutoSizeConfig.class) {
                if (sInstance == null) {
                    sInstance = new AutoSizeConfig();
                }
            }
        }
        return sInstance;
    }

    /**
     * The app never hands the library a Context, so the running Application is looked up. The
     * screen size starts as the display's size when the app starts; the design width comes from the
     * application's meta-data design_width_in_dp (0 when absent).
     */
    private AutoSizeConfig() {
        mApplication = currentApplication();
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        if (mApplication != null) {
            try {
                ApplicationInfo info = mApplication.getPackageManager()
                        .getApplicationInfo(mApplication.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    mDesignWidthInDp = metaData.getInt(KEY_DESIGN_WIDTH_IN_DP, 0);
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.w(TAG, "no application info", e);
            }
        }
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    Application getApplication() {
        return mApplication;
    }

    int getDesignWidthInDp() {
        return mDesignWidthInDp;
    }

    boolean isLog() {
        return mLog;
    }

    public AutoSizeConfig setLog(boolean log) {
        mLog = log;
        return this;
    }

    /**
     * Whether the screen height counts the status and navigation bars. The stand-in's sizes are
     * always whole-display sizes, so this is only recorded.
     */
    public AutoSizeConfig setUseDeviceSize(boolean useDeviceSize) {
        mUseDeviceSize = useDeviceSize;
        return this;
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public AutoSizeConfig setScreenWidth(int screenWidth) {
        mScreenWidth = screenWidth;
        return this;
    }

    public int getScreenHeight() {
        return mScreenHeight;
    }

    public AutoSizeConfig setScreenHeight(int screenHeight) {
        mScreenHeight = screenHeight;
        return this;
    }
}
