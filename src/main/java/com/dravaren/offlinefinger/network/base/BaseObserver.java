/*
 * Turns each Retrofit reply or error into one of two callbacks: onSuccess when the envelope's code
 * is 0, onFailure otherwise. onSubscribe stamps the start time and onNext stamps the end, so
 * onSuccess also receives the elapsed milliseconds. Exceptions that reach onError are mapped to
 * HttpErrCode values, so server codes and local failure codes share one onFailure path.
 */
package com.dravaren.offlinefinger.network.base;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.dravaren.offlinefinger.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseEntityT<T>> {
    private static final String TAG = BaseObserver.class.getSimpleName();
    private long startAtMillis = 0;
    private long endAtMills = 0;

    private void handleThrowable(Throwable e) {
        String message = e.getMessage();
        int errCode;
        // Branches are tested in order and the first match wins: a SocketTimeoutException yields
        // 122, and any unlisted exception falls to CODE_ERR_BASE, which is 120.
        if (e instanceof HttpException) {
            errCode = HttpErrCode.CODE_HTTP_EXCEPTION;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            errCode = HttpErrCode.CODE_PARSE_EXCEPTION;
        } else if (e instanceof ConnectException
        ) {
            errCode = HttpErrCode.CODE_CONNECT_EXCEPTION;
        } else if (e instanceof TimeoutException
                || e instanceof SocketTimeoutException) {
            errCode = HttpErrCode.CODE_TIMEOUT_EXCEPTION;
        } else if (e instanceof NetworkErrorException
        ) {
            errCode = HttpErrCode.CODE_NETWORK_ERROR_EXCEPTION;
        } else if (e instanceof UnknownHostException
        ) {
            errCode = HttpErrCode.CODE_UNKNOWN_HOST_EXCEPTION;
        } else if (e instanceof SSLHandshakeException
        ) {
            errCode = HttpErrCode.CODE_SSL_HANDSHAKE_EXCEPTION;
        } else {
            errCode = HttpErrCode.CODE_ERR_BASE;
        }
        LogUtils.d(TAG, "code:" + errCode + " msg:" + message);
        onFailure(errCode, message);
    }

    public long getStartAtMillis() {
        return this.startAtMillis;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        handleThrowable(e);
    }

    protected abstract void onFailure(int code, String msg);

    @Override
    public void onSubscribe(Disposable d) {
        // Starts the timed span; if the same observer is subscribed again, the span restarts.
        startAtMillis = System.currentTimeMillis();
    }

    @Override
    public void onNext(BaseEntityT<T> value) {
        endAtMills = System.currentTimeMillis();
        // Any non-zero code goes to onFailure with the server's message, including the default -1
        // of a reply that has no code.
        if (value.getCode() == 0) {
            // For example, a subscription at 1000 ms and a reply at 1250 ms give onSuccess a
            // duration of 250.
            onSuccess(value, endAtMills - startAtMillis);
        } else {
            onFailure(value.getCode(), value.getMsg());
        }
    }

    /**
     * 请求成功
     *
     * @param entity   返回的数据
     * @param duration 端到端总耗时 毫秒
     */
    protected abstract void onSuccess(BaseEntityT<T> entity, long duration);
}
