/*
 * OkHttp event listener that times each call and reports to the HttpRttHelper listener the call's
 * duration minus the time spent receiving the response body. FACTORY creates one instance per call
 * with a fresh id. callStart and callEnd or callFailed bracket the call, and the response header
 * and body events mark the span that is subtracted. Events are logged into sbLog only when isDebug
 * is true.
 */
package com.dravaren.offlinefinger.network.base;

import android.os.SystemClock;

import com.dravaren.offlinefinger.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;

// 计算纯粹的网络传输时间
public class HttpEventListener extends EventListener {
    private static final String TAG = HttpEventListener.class.getSimpleName();
    private static final boolean isDebug = false; // 是否记录完成的交互校验日志
    public static final Factory FACTORY = new Factory() {
        // AtomicLong keeps ids unique when calls are created on several threads, and the first
        // call gets id 1.
        final AtomicLong callIdCounter = new AtomicLong(1);

        @Override
        public EventListener create(Call call) {
            long callId = callIdCounter.getAndIncrement();
            return new HttpEventListener(callId, call.request().url(), System.nanoTime());
        }
    };
    private final long callId;
    private final long callStartNanos;
    private long callStartMs = 0;
    private long callEndMs = 0;
    private long responseStartMs = 0;
    private long responseEndMs = 0;
    private StringBuilder sbLog; // 日志记录


    public HttpEventListener(long callId, HttpUrl url, long callStartNanos) {
        this.callId = callId;
        this.callStartNanos = callStartNanos;
        sbLog = new StringBuilder(url.toString()).append(" ").append(callId).append(":");
    }

    // Body的时间 从responseStartMs 到 responseEndMs, 处理bodyStream的时间在内
    private void notifyRttTime() {
        if (HttpRttHelper.getInstance().getRttListener() != null) {
            // For example, start at 1000, headers at 1300, body end at 1500 and call end at 1520
            // give 520 - 200 = 320 ms. A call that fails before the headers leaves both response
            // marks at 0, so the whole call time is reported.
            long rttTime = callEndMs - callStartMs - (responseEndMs - responseStartMs);
            if (isDebug) {
                LogUtils.d(TAG, "RTT时间计算:" + sbLog.toString());
            }
            HttpRttHelper.getInstance().getRttListener().onRttTime(rttTime);
            // Timestamps are cleared only when a listener was notified.
            responseEndMs = responseStartMs = callEndMs = callStartMs = 0;
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        recordEventLog("callEnd");
        // uptimeMillis is monotonic, so changes to the wall clock do not skew the difference.
        callEndMs = SystemClock.uptimeMillis();
        notifyRttTime();
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        recordEventLog("callFailed");
        callEndMs = SystemClock.uptimeMillis();
        notifyRttTime();
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        recordEventLog("callStart");
        callStartMs = SystemClock.uptimeMillis();
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        recordEventLog("responseBodyEnd");
        // Overwrites the end mark set at the header stage, which widens the subtracted span to
        // cover the body.
        responseEndMs = SystemClock.uptimeMillis();
    }

    @Override
    public void responseHeadersStart(Call call) {
        super.responseHeadersStart(call);
        recordEventLog("responseHeadersStart");
        // 认为没有responseBodyStart, 所以responseHeadersStart处结束
        responseEndMs = responseStartMs = SystemClock.uptimeMillis();
    }

    private void recordEventLog(String eventName) {
        if (isDebug) {
            long elapsedNanos = System.nanoTime() - callStartNanos;
            // Elapsed time since the factory created this listener, in seconds with three
            // decimals.
            sbLog.append(String.format("%.3f %s%n", elapsedNanos / 1000000000d, eventName));
        }
    }

}
