/*
 * Turns the window keep-screen-on flag on for a page, and later off again for the page last
 * recorded.
 */
package bell.ai.cloud.english.utils;

import android.app.Activity;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * 保持屏幕常亮。clearKeepScreen 作用于最近一次 setKeepScreen 的页面。
 */
public class KeepScreenUtils {

    /**
     * Held weakly so a finished page is not kept alive; each setKeepScreen replaces it, so only
     * the latest page can be cleared, and a collected page is skipped.
     */
    private static WeakReference<Activity> mActivity;

    public static void setKeepScreen(Activity activity) {
        mActivity = new WeakReference<>(activity);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static void clearKeepScreen() {
        Activity activity = mActivity == null ? null : mActivity.get();
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        mActivity = null;
    }
}
