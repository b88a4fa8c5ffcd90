/*
 * Rejects a call made within intervalTime milliseconds of the last accepted call, using one static
 * timestamp shared by every caller.
 */
package bell.ai.cloud.english.utils;

public class ThrottleUtils {

    private static long lastTime = 0;

    /**
     * @return true表示拦截用户连续操作, 否则反之
     */
    public static boolean intercept(int intervalTime) {
        long curTime = System.currentTimeMillis();
        long diffTime = curTime - lastTime;

        if (diffTime >= intervalTime) {
            lastTime = curTime;
            return false;
        }

        return true;
    }
}
