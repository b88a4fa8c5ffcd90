// Stand-in for OkGo 3's com.lzy.okgo.OkGo, written for this app (OkGo is not served by any
// registry): the global settings the app sets (client, retry count, common headers/params) and
// the get/post/patch entry points that build requests over OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PatchRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {

    private Application context;
    private OkHttpClient okHttpClient;
    private int retryCount;
    private HttpHeaders commonHeaders;
    private HttpParams commonParams;

    private OkGo() {
    }

    private static class SingletonHolder {
        private static final OkGo instance = new OkGo();
    }

    public static OkGo getInstance() {
        return SingletonHolder.instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PatchRequest<T> patch(String url) {
        return new PatchRequest<>(url);
    }

    public OkGo init(Application app) {
        context = app;
        return this;
    }

    /**
     * The application given to init(); the download database opens with it.
     */
    public Context getContext() {
        return context;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    /**
     * The client set by setOkHttpClient, or a default one when none was set.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    /**
     * How many times a request is sent again after a network (IO) failure.
     */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /**
     * Merges the given headers into the common headers sent with every request.
     */
    public OkGo addCommonHeaders(HttpHeaders headers) {
        if (commonHeaders == null) {
            commonHeaders = new HttpHeaders();
        }
        commonHeaders.put(headers);
        return this;
    }

    /**
     * The shared common headers; null until addCommonHeaders is first called.
     */
    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /**
     * Merges the given params into the common params, sent in the query of a GET and in the form
     * body of a POST/PATCH without a JSON body.
     */
    public OkGo addCommonParams(HttpParams params) {
        if (commonParams == null) {
            commonParams = new HttpParams();
        }
        commonParams.put(params);
        return this;
    }

    public HttpParams getCommonParams() {
        return commonParams;
    }
}
