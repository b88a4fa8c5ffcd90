/*
 * Connects OkHttp's cookie handling to the static LoginCookieStore. Cookies from each response are
 * stored under the URL's host, replacing any earlier list for that host. Requests to that host get
 * the last list stored for it.
 */
package com.dravaren.offlinefinger.network.cookie;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class LoginCookieJar implements CookieJar {

    @SuppressWarnings("unused")
    private static final String TAG = LoginCookieJar.class.getSimpleName();

    private final Map<String, List<Cookie>> cookiesMap = new HashMap<>();

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return LoginCookieStore.getLoginCookie(url.host());
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        LoginCookieStore.putLoginCookie(url.host(), cookies);
    }

}
