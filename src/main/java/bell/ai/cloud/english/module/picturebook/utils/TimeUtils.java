/*
 * Static helpers for time checks and formatting: a throttle against the system clock, weekday
 * abbreviations, today's date as formatted text, and a test of whether two millisecond timestamps
 * are a week apart.
 */
package bell.ai.cloud.english.module.picturebook.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    private static final String TAG = TimeUtils.class.getSimpleName();
    private static final long TIME_MILLIS_OF_DAY = 1000 * 60 * 60 * 24;
    private static final long TIME_MILLIS_OF_WEEK = 1000 * 60 * 60 * 24 * 7;

    /**
     * Returns true when at least intervalTime ms have passed since lastTime, or when the interval
     * is zero or negative. Example: lastTime 10,000, interval 13,000 and a clock of 20,000 give
     * 10,000 < 13,000, so the result is false.
     */
    public static boolean isExceedTime(long lastTime, long intervalTime) {
        if (intervalTime <= 0) {//没有设置时间间隔，则可随便播放
            return true;
        } else {
            return !(System.currentTimeMillis() - lastTime < intervalTime);
        }
    }

    public static String getWeekOfDate(Date date) {
        String[] weekOfDays = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives indexes 0 to
        // 6 into the array above.
        int w = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0)
            w = 0;
        return weekOfDays[w];
    }

    public static String getTodayTime(String format) {
        SimpleDateFormat df = new SimpleDateFormat(format);//设置日期格式
        String date = df.format(new Date());// new Date()为获取当前系统时间
        return date;
    }

    /**
     * return true if over week
     *
     * @param saveTime  保存时间，单位:毫秒
     * @param todayTime 当前时间，单位：毫秒
     */
    public static boolean isOverAWeek(long saveTime, long todayTime) {
        // Uses the absolute difference, so the argument order does not matter; a gap of exactly
        // 604,800,000 ms already counts as a week.
        long time = 0l;
        if (saveTime < todayTime) {
            time = todayTime - saveTime;
        } else {
            time = saveTime - todayTime;
        }
        return (time >= TIME_MILLIS_OF_WEEK);
    }
}
