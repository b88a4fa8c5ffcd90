package bell.ai.cloud.english.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 按 pattern 格式化毫秒时间，例如 "yyyy-MM-dd HH:mm:ss"。
     */
    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
