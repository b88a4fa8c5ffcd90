// Stand-in for OkRx2's com.lzy.okrx2.adapter.FlowableBody, written for this app: runs an OkGo
// request when subscribed (on the subscribing thread), sends it again after a network failure
// up to OkGo's retry count, and emits the body made by the request's converter, or the error.
// Cancelling the subscription cancels the call.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.base.Request;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public class FlowableBody<T> {

    public Flowable<T> adapt(Request<T, ?> request) {
        return Flowable.create(emitter -> {
            final Call[] call = new Call[1];
            emitter.setCancellable(() -> {
                if (call[0] != null) {
                    call[0].cancel();
                }
            });
            try {
                call[0] = request.getRawCall();
                Response response;
                int retried = 0;
                while (true) {
                    try {
                        response = call[0].execute();
                        break;
                    } catch (IOException e) {
                        if (emitter.isCancelled() || retried >= OkGo.getInstance().getRetryCount()) {
                            throw e;
                        }
                        retried++;
                        call[0] = call[0].clone();
                    }
                }
                T body;
                try {
                    body = request.getConverter().convertResponse(response);
                } finally {
                    response.close();
                }
                // A null body is reported as an error, since a Flowable cannot emit null.
                if (body == null) {
                    emitter.tryOnError(new NullPointerException("converter returned null body"));
                    return;
                }
                emitter.onNext(body);
                emitter.onComplete();
            } catch (Throwable t) {
                emitter.tryOnError(t);
            }
        }, BackpressureStrategy.BUFFER);
    }
}
