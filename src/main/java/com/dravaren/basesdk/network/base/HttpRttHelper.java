/*
 * Process-wide singleton holding one round-trip-time listener; `notifyObserver` forwards a
 * measured time to it when one is set.
 */
package com.dravaren.basesdk.network.base;

import com.dravaren.offlinefinger.network.base.IHttpRttListener;

import io.reactivex.annotations.Nullable;

import java.util.List;

public class HttpRttHelper {
    private static final String TAG = "HttpRttHelper";

    public static class SingletonHolder {
        private static final HttpRttHelper sInstance = new HttpRttHelper();
    }

    /**
     * The holder class is initialized on first call, so the instance is created lazily and exactly
     * once by JVM class initialization.
     */
    public static HttpRttHelper getInstance() {
        return HttpRttHelper.SingletonHolder.sInstance;
    }

    private HttpRttHelper() {}

    private List<IHttpRttListener> observers;
    private StringBuilder sbLog;

    private IHttpRttListener mRttListener;

    public @Nullable
    IHttpRttListener getRttListener() {
        return mRttListener;
    }

    public void notifyObserver(long rttTime){
        // With no listener set, the value is dropped silently.
        if (mRttListener != null)
            mRttListener.onRttTime(rttTime);
    }

    public void setRttListener(IHttpRttListener iRttListener) {
        mRttListener = iRttListener;
    }
}
