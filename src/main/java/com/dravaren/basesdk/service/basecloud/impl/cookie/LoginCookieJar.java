/*
 * Connects OkHttp's cookie handling to the static LoginCookieStore. Cookies from a response are
 * stored under the URL's host and replace that host's previous list. Each request to that host
 * gets the stored list, or an empty list if none is stored.
 */
package com.dravaren.basesdk.service.basecloud.impl.cookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * <p/>
 * 负责向 OkHttp3 提供 Cookie
 * <p/>
 */
public class LoginCookieJar implements CookieJar {

    private static final String TAG = LoginCookieJar.class.getSimpleName();

    private final Map<String, List<Cookie>> cookiesMap = new HashMap<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        // 从一个单例对象中获取 Cookie
        return LoginCookieStore.getLoginCookie(url.host());
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // 将获取的 Cookie 保存到一个单例对象中
        LoginCookieStore.putLoginCookie(url.host(), cookies);
    }
}
