/*
 * Reads strings from, and writes typed values to, a private SharedPreferences file chosen by name.
 */
package bell.ai.cloud.english.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences。
 */
public class SharedPreferencesUtil {

    public static String getString(Context context, String fileName, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

    /**
     * 按值的类型保存，其它类型按 toString 保存为字符串。
     */
    public static void saveData(Context context, String fileName, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Types without a branch, such as Double or String, are stored as text, so 1.5 reads
            // back as "1.5" through getString; a null value makes putString remove the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }
}
