/*
 * Converts between epoch milliseconds and the picker's text. The pattern is chosen by the
 * precise-time flag. Each call builds a new SimpleDateFormat with Locale.CHINA and the default
 * time zone.
 */
package bell.ai.cloud.english.view.datepicker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the date picker: "yyyy-MM-dd", or "yyyy-MM-dd HH:mm" with time.
 */
public class DateFormatUtils {

    private static final String DATE_FORMAT_PATTERN_YMD = "yyyy-MM-dd";
    private static final String DATE_FORMAT_PATTERN_YMD_HM = "yyyy-MM-dd HH:mm";

    /**
     * 时间戳转字符串
     */
    public static String long2Str(long timestamp, boolean isPreciseTime) {
        return new SimpleDateFormat(getFormatPattern(isPreciseTime), Locale.CHINA).format(new Date(timestamp));
    }

    /**
     * 字符串转时间戳, 解析失败返回 0
     */
    public static long str2Long(String dateStr, boolean isPreciseTime) {
        try {
            // Parsing starts at the beginning of the text and may ignore trailing text. A string
            // shorter than the pattern fails: "2023-05-01" with the time pattern gives 0. A null
            // string also ends in the catch and gives 0.
            return new SimpleDateFormat(getFormatPattern(isPreciseTime), Locale.CHINA).parse(dateStr).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    private static String getFormatPattern(boolean showSpecificTime) {
        return showSpecificTime ? DATE_FORMAT_PATTERN_YMD_HM : DATE_FORMAT_PATTERN_YMD;
    }
}
