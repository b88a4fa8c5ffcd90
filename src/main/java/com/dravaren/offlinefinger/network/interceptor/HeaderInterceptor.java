/*
 * Adds a "token" header, taken from the offline-finger LoginCookieStore, to every request on this
 * OkHttp chain.
 */
package com.dravaren.offlinefinger.network.interceptor;

import com.dravaren.offlinefinger.network.cookie.LoginCookieStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器: sends the login token of the offline-finger login.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // Builds on a copy of the request; header() replaces any existing token header, and the
        // token is read again for each request.
        Request request = chain.request().newBuilder()
                .header("token", LoginCookieStore.getToken())
                .build();
        return chain.proceed(request);
    }
}
