// Stand-in for OkGo 3's com.lzy.okgo.request.base.Request, written for this app: a request
// being built (url, params, converter) that turns into an OkHttp call with OkGo's common
// headers, and is adapted to an RxJava Flowable by FlowableBody.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okrx2.adapter.FlowableBody;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.Call;

public abstract class Request<T, R extends Request<T, R>> {

    protected final String url;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();
    protected Converter<T> converter;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Sets a header of this request; it overrides a common header of the same name.
     */
    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    /**
     * The common params followed by this request's own.
     */
    protected HttpParams allParams() {
        HttpParams all = new HttpParams();
        all.put(OkGo.getInstance().getCommonParams());
        all.put(params);
        return all;
    }

    /**
     * Builds the OkHttp request, without headers (getRawCall adds them).
     */
    protected abstract okhttp3.Request.Builder generateRequest();

    /**
     * A new, unsent OkHttp call for this request, carrying OkGo's common headers and then this
     * request's own.
     */
    public Call getRawCall() {
        okhttp3.Request.Builder builder = generateRequest();
        HttpHeaders all = new HttpHeaders();
        all.put(OkGo.getInstance().getCommonHeaders());
        all.put(headers);
        for (Map.Entry<String, String> entry : all.headersMap.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return OkGo.getInstance().getOkHttpClient().newCall(builder.build());
    }

    /**
     * A Flowable that sends the request when subscribed and emits the converted body, or the
     * error.
     */
    public Flowable<T> adapt(FlowableBody<T> adapter) {
        return adapter.adapt(this);
    }
}
