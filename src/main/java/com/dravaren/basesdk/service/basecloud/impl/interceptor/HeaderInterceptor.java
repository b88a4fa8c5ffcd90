/*
 * Adds a "token" header, taken from the basecloud LoginCookieStore, to every request that passes
 * through this OkHttp chain.
 */
package com.dravaren.basesdk.service.basecloud.impl.interceptor;

import com.dravaren.basesdk.service.basecloud.impl.cookie.LoginCookieStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求头拦截器: sends the login token, the header TokenInterceptor replaces on a re-login.
 */
public class HeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        // header() replaces any token header the request already has instead of adding a second
        // one, and the token is read again for each request, so a new login applies from the next
        // call.
        Request request = chain.request().newBuilder()
                .header("token", LoginCookieStore.getToken())
                .build();
        return chain.proceed(request);
    }
}
