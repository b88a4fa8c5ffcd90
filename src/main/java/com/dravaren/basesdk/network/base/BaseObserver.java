/*
 * Adapts an RxJava `Observer` to responses wrapped in `BaseEntityT` and reduces all outcomes to
 * two callbacks. `onSubscribe` records a start time. `onNext` passes code 0 to `onSuccess` with
 * the elapsed milliseconds, and any other server code to `onFailure` with the server message.
 * Stream errors are mapped to `HttpErrCode` constants before `onFailure`, so subclasses only
 * implement the two callbacks.
 */
package com.dravaren.basesdk.network.base;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.offlinefinger.network.base.HttpErrCode;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseEntityT<T>>{
    private final static String TAG = BaseObserver.class.getSimpleName();
    /**
     * Written in `onSubscribe` and read by `onNext` to compute the duration passed to `onSuccess`.
     */
    private long startAtMillis = 0;
    private long endAtMills = 0;

    private void handleThrowable(Throwable e){
        int code;
        String msg;

        // Can be null for exceptions without a message, and is passed to `onFailure` as is.
        msg = e.getMessage();
        // Branches are tried in order and the first matching type wins; any unlisted exception
        // falls to `CODE_ERR_BASE`.
        if (e instanceof HttpException){
            code = HttpErrCode.CODE_HTTP_EXCEPTION;
        } else if (e instanceof JsonParseException || e instanceof JSONException || e instanceof ParseException){
            code = HttpErrCode.CODE_PARSE_EXCEPTION;
        } else if (e instanceof ConnectException){
            code = HttpErrCode.CODE_CONNECT_EXCEPTION;
        } else if (e instanceof TimeoutException || e instanceof SocketTimeoutException){
            code = HttpErrCode.CODE_TIMEOUT_EXCEPTION;
        } else if (e instanceof NetworkErrorException){
            code = HttpErrCode.CODE_NETWORK_ERROR_EXCEPTION;
        } else if (e instanceof UnknownHostException){
            code = HttpErrCode.CODE_UNKNOWN_HOST_EXCEPTION;
        } else if (e instanceof SSLHandshakeException){
            code = HttpErrCode.CODE_SSL_HANDSHAKE_EXCEPTION;
        } else {
            code = HttpErrCode.CODE_ERR_BASE;
        }
        LogUtils.d(TAG,"code:"+code + " msg:" + msg);
        onFailure(code, msg);
    }

    protected abstract void onSuccess(BaseEntityT<T> t, long duringTime);

    protected abstract void onFailure(int code, String err);

    public long getStartAtMillis(){
        return startAtMillis;
    }

    @Override
    public void onError(Throwable e) {
        handleThrowable(e);
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        startAtMillis = System.currentTimeMillis();
    }

    @Override
    public void onNext(BaseEntityT<T> tBaseEntityT) {
        endAtMills = System.currentTimeMillis();
        // Example: subscribed at 1000 ms and response at 1250 ms gives `duringTime` 250.
        if (tBaseEntityT.getCode() == 0){
            onSuccess(tBaseEntityT, endAtMills - startAtMillis);
        } else {
            // A non-zero server code reaches the same `onFailure` as transport errors, carrying
            // the server's own code and message.
            onFailure(tBaseEntityT.getCode(), tBaseEntityT.getMsg());
        }
    }

    @Override
    public void onComplete() {

    }
}
