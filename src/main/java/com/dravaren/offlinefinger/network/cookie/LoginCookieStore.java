/*
 * Holds authentication cookies per host, plus one token, in static state shared across the
 * process. LoginCookieJar writes and reads cookies through the package-private put and get
 * methods. The first host ever stored becomes loginHost, and getCookieHeader turns that host's
 * cookies into one Cookie header value; TokenInterceptor sends it together with the token. Cookie
 * access is serialized on cookieLock.
 */
package com.dravaren.offlinefinger.network.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * <p>
 *      用于临时保存认证后的Cookie
 * </p>
 **/
public class LoginCookieStore {

    private static final String TAG = "LoginCookieStore";

    private static final Object cookieLock = new Object();
    private static Map<String, List<Cookie>> cookiesMap = new HashMap<>();
    private static volatile String token = null;
    /**
     * Set by the first putLoginCookie call only; clearCookie empties the map but leaves this host
     * in place.
     */
    private static String loginHost = null;

    /**
     * 清空Cookie
     */
    public static void clearCookie() {
        synchronized (cookieLock) {
            cookiesMap.clear();
        }
    }

    /**
     * Joins name=value pairs with "; ", so cookies a=1 and b=2 give "a=1; b=2"; attributes such as
     * path or expiry are left out.
     */
    private static String cookieHeader(List<Cookie> cookies) {
        StringBuilder cookieHeader = new StringBuilder();
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                cookieHeader.append("; ");
            }
            Cookie cookie = cookies.get(i);
            cookieHeader.append(cookie.name()).append('=').append(cookie.value());
        }
        return cookieHeader.toString();
    }

    /**
     * 获得Cookie字符串
     */
    public static String getCookieHeader() {
        synchronized (cookieLock) {
            List<Cookie> cookies = getLoginCookie(loginHost);
            return cookies.isEmpty() ? "" : cookieHeader(cookies);
        }
    }

    static List<Cookie> getLoginCookie(String host) {
        synchronized (cookieLock) {
            List<Cookie> cookies = cookiesMap.get(host);
            if (cookies != null) {
                return cookies;
            }

            // An unknown host, or a null loginHost before anything was stored, gets a new empty
            // list, so callers never receive null.
            return new ArrayList<>();
        }
    }

    /**
     * 获得Token
     */
    public static String getToken() {
        return token == null ? "" : token;
    }

    static void putLoginCookie(String host, List<Cookie> cookies) {
        synchronized (cookieLock) {
            if (loginHost == null) {
                loginHost = host;
            }
            List<Cookie> cookieList = cookiesMap.get(host);
            if (cookieList != null) {
                cookiesMap.remove(host);
            }
            cookiesMap.put(host, cookies);
        }
    }

    /**
     * 设置Token
     */
    public static void setToken(String token) {
        LoginCookieStore.token = token;
    }
}
