package com.dravaren.vtbrsdk.utils;

/**
 * Finger-audio break delay bookkeeping: the time a new book or page was recognized and the
 * custom break delay in ms.
 */
public class DelayUtils {
    private long mTimeStamp;
    private long mCustomBreakAudioTime;

    public DelayUtils() {
        mTimeStamp = System.currentTimeMillis();
    }

    public void refreshTimeStamp() {
        mTimeStamp = System.currentTimeMillis();
    }

    public void setCustomBreakAudioTime(long ms) {
        mCustomBreakAudioTime = ms;
    }
}
