// Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSizeCompat (AndroidAutoSize is not served
// by any registry): sets the display density so that a design size in dp fills the screen
// size stored in AutoSizeConfig, on the given Resources and on the application's.
package me.jessyan.autosize;

import android.app.Application;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

public class AutoSizeCompat {
    private static final String TAG = "AutoSize";

    /**
     * Fits the global design width (meta-data design_width_in_dp) to the screen width. Without
     * that meta-data the density is left as it is.
     */
    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getDesignWidthInDp() <= 0) {
            Log.w(TAG, "autoConvertDensityOfGlobal: no design_width_in_dp meta-data, density unchanged");
            return;
        }
        autoConvertDensity(resources, config.getDesignWidthInDp(), true);
    }

    /**
     * @param sizeInDp      design width (isBaseOnWidth) or height in dp
     * @param isBaseOnWidth true to fit the screen width, false to fit its height
     */
    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        float density = screenSize / sizeInDp;
        float scaledDensity = density * resources.getConfiguration().fontScale;
        int densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        setDensity(resources.getDisplayMetrics(), density, scaledDensity, densityDpi);
        Application application = config.getApplication();
        if (application != null && application.getResources() != resources) {
            setDensity(application.getResources().getDisplayMetrics(), density, scaledDensity, densityDpi);
        }
        if (config.isLog()) {
            Log.d(TAG, "autoConvertDensity: " + sizeInDp + "dp over " + screenSize + "px"
                    + (isBaseOnWidth ? " wide" : " high") + " -> density " + density);
        }
    }

    private static void setDensity(DisplayMetrics metrics, float density, float scaledDensity, int densityDpi) {
        metrics.density = density;
        metrics.scaledDensity = scaledDensity;
        metrics.densityDpi = densityDpi;
    }
}
