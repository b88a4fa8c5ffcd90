// Stand-in for AndroidAutoSize's me.jessyan.autosize.utils.ScreenUtils (AndroidAutoSize is not
// served by any registry): the getScreenSize the app calls.
package me.jessyan.autosize.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

public class ScreenUtils {

    /**
     * @return {width, height} in pixels of the whole display, in its current orientation
     */
    public static int[] getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }
}
