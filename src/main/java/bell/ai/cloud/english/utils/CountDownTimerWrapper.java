/*
 * Subclasses the Android CountDownTimer and forwards each onTick and onFinish to a replaceable
 * callback, ignoring both while no callback is set. destroy detaches the callback before
 * cancelling, so the timer can no longer reach the old callback.
 */
package bell.ai.cloud.english.utils;

import android.os.CountDownTimer;

/**
 * 倒计时包装器，将计时回调转发给可替换的回调对象。
 */
public class CountDownTimerWrapper extends CountDownTimer {

    private CountDownTimerCallback mCallback;

    /**
     * With no callback, ticks and the finish are dropped until setCallback supplies one.
     */
    public CountDownTimerWrapper(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    public CountDownTimerWrapper(long millisInFuture, long countDownInterval, CountDownTimerCallback callback) {
        super(millisInFuture, countDownInterval);
        this.mCallback = callback;
    }

    public void setCallback(CountDownTimerCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        if (mCallback != null) {
            mCallback.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        if (mCallback != null) {
            mCallback.onFinish();
        }
    }

    public interface CountDownTimerCallback {
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    /**
     * 清除回调并停止计时
     */
    public void destroy() {
        // Clearing the callback first means any tick or finish delivered after cancel reaches a
        // null callback and is ignored.
        setCallback(null);
        cancel();
    }
}
