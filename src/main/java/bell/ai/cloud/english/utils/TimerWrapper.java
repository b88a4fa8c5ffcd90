/*
 * Runs a callback after delayTime ms and then every periodTime ms on a java.util.Timer thread.
 * start always discards the old Timer and TimerTask and builds new ones, because a cancelled Timer
 * or TimerTask cannot be scheduled again. isStarting reports whether both exist, and destroy
 * cancels them and drops the callback.
 */
package bell.ai.cloud.english.utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Dec 定时器封装
 */
public class TimerWrapper {

    private java.util.Timer mTimer;
    private TimerTask mTimerTask;

    private TimerWrapperCallback mCallback;

    private long delayTime;
    private long periodTime;

    public TimerWrapper(long delayTime, long periodTime) {
        this.delayTime = delayTime;
        this.periodTime = periodTime;
    }

    public TimerWrapper(long delayTime, long periodTime, TimerWrapperCallback callback) {
        this.mCallback = callback;
        this.delayTime = delayTime;
        this.periodTime = periodTime;
    }

    public void setCallback(TimerWrapperCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Because cancel runs first, both null checks below always create fresh objects.
     */
    private void initTimer() {
        //必须先调用
        cancel();

        if (mTimer == null) {
            mTimer = new java.util.Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The callback is read on each run, so setCallback takes effect without a
                    // restart. trigger runs on the Timer's own thread.
                    if (mCallback != null) {
                        mCallback.trigger();
                    }
                }
            };
        }

        // Timer.schedule throws IllegalArgumentException for a negative delay or a period of 0 or
        // below.
        mTimer.schedule(mTimerTask, delayTime, periodTime);
    }

    public void start(){
        initTimer();
    }

    public boolean isStarting(){
        return mTimer != null && mTimerTask != null ;
    }

    /**
     * After this call both fields are null, so isStarting returns false.
     */
    public void cancel() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.purge();
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void destroy() {
        cancel();
        setCallback(null);
    }

    public interface TimerWrapperCallback {
        void trigger();
    }
}
