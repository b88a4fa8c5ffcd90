/*
 * Small helpers that compare millisecond timestamps with intervals and format the current day or
 * date.
 */
package bell.ai.cloud.english.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    private static final String TAG = TimeUtils.class.getSimpleName();

    /**
     * 604,800,000 ms. The product is computed in int arithmetic and still fits in an int.
     */
    private static final long TIME_MILLIS_OF_WEEK = 60 * 60 * 24 * 7 * 1000;
    private static final long TIME_MILLIS_OF_DAY = 60 * 60 * 24 * 1000;

    /**
     * Returns true when time is 0 or below, or when at least time ms have passed. With lastTime
     * 1000, time 500 and now 1600, the gap is 600, so the result is true.
     */
    public static boolean isExceedTime(long lastTime, long time) {
        if (time <= 0) {
            return true;
        }

        return !(System.currentTimeMillis() - lastTime < time);
    }

    /**
     * 根据输入的日期获取一周中的那一天
     */
    public static String getWeekOfDate(Date date) {
        String[] weekDays = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // weekDays directly.
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekday < 0) {
            weekday = 0;
        }

        return weekDays[weekday];
    }

    /**
     * @return 按指定格式返回当前日期
     */
    public static String getTodayTime(String pattern) {
        // The pattern is read in the default locale, and a new formatter is built on each call.
        SimpleDateFormat df = new SimpleDateFormat(pattern);//设置日期格式
        String todayTime = df.format(new Date());// new Date()为获取当前系统时间
        return todayTime;
    }

    /**
     * @return true表示大于一周
     */
    public static boolean isOverAWeek(long saveTime, long todayTime) {
        // Takes the absolute difference, so argument order does not matter. Exactly one week
        // already counts as over.
        long time;
        if (saveTime < todayTime) {
            time = todayTime - saveTime;
        } else {
            time = saveTime - todayTime;
        }

        return time >= TIME_MILLIS_OF_WEEK;
    }
}
