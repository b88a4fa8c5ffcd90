/*
 * Starts an activity of the given class from the given context, putting no extras on the intent.
 */
package bell.ai.cloud.english.utils;

import android.content.Context;
import android.content.Intent;

public class IntentUtils {

    /**
     * 不带参数打开页面。
     */
    public static void gotoPage(Context context, Class<?> clazz) {
        Intent intent = new Intent(context, clazz);
        context.startActivity(intent);
    }
}
