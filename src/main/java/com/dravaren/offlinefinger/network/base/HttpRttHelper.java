/*
 * Process-wide holder for the single RTT listener that HttpEventListener notifies; setting a
 * listener replaces the previous one, and setting null stops the reports.
 */
package com.dravaren.offlinefinger.network.base;

import io.reactivex.annotations.Nullable;

import java.util.List;

/**
 * desc : 用于计量请求的往返时间
 */
public class HttpRttHelper {
    private static final String TAG = "HttpRttHelper";
    private List<IHttpRttListener> observers; // 通知接口
    private IHttpRttListener mRttListener;
    private StringBuilder sbLog;

    public static HttpRttHelper getInstance() {
        // The holder class is initialized on first use, so class loading creates the instance
        // lazily and thread-safely.
        return SingletonHolder.sInstance;
    }

    @Nullable
    public IHttpRttListener getRttListener() {
        return mRttListener;
    }

    public void notifyObserver(long rttTime) {
        if (mRttListener != null) {
            mRttListener.onRttTime(rttTime);
        }
    }

    public void setRttListener(IHttpRttListener rttListener) {
        mRttListener = rttListener;
    }

    private HttpRttHelper() {
        //private构造方法
    }

    public static class SingletonHolder {
        private static final HttpRttHelper sInstance = new HttpRttHelper();
    }
}
