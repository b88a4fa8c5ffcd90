/*
 * Holds login cookies per host and a token in static fields, so every caller shares one store.
 * Cookie access goes through one lock, while the token is only volatile. The first host ever saved
 * becomes the login host, and getCookieHeader turns that host's cookies into a Cookie header
 * value.
 */
package com.dravaren.basesdk.service.basecloud.impl.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * <p/>
 * Cookie 的存储类
 * <p/>
 */
public class LoginCookieStore {

    private static final String TAG = "LoginCookieStore";
    private static final Object cookieLock = new Object();
    private static Map<String, List<Cookie>> cookiesMap = new HashMap<>();
    private static volatile String token = null;
    /**
     * Set by the first putLoginCookie call only and never reset here, not even by clearCookie.
     */
    private static String loginHost = null;

    public static void clearCookie() {
        synchronized (cookieLock) {
            cookiesMap.clear();
        }
    }

    /**
     * Joins the cookies as name=value pairs separated by "; ", so cookies a=1 and b=2 give "a=1;
     * b=2". Attributes such as path or expiry are left out.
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
     * Before any cookie is saved, loginHost is null. HashMap accepts a null key, so the lookup
     * finds nothing and "" is returned.
     */
    public static String getCookieHeader() {
        synchronized (cookieLock) {
            List<Cookie> loginCookieList = getLoginCookie(loginHost);
            if (loginCookieList.isEmpty()) {
                return "";
            }
            return cookieHeader(loginCookieList);
        }
    }

    /**
     * Never returns null: an unknown host gets a new empty list, which is not put into the map.
     */
    static List<Cookie> getLoginCookie(String loginHost) {
        synchronized (cookieLock) {
            List<Cookie> list = cookiesMap.get(loginHost);
            if (list == null) {
                list = new ArrayList<>();
            }
            return list;
        }
    }

    public static String getToken() {
        if (token == null) {
            return "";
        }
        return token;
    }

    static void putLoginCookie(String loginHost, List<Cookie> loginCookies) {
        synchronized (cookieLock) {
            if (LoginCookieStore.loginHost == null) {
                LoginCookieStore.loginHost = loginHost;
            }
            List<Cookie> list = cookiesMap.get(loginHost);
            if (list != null) {
                cookiesMap.remove(loginHost);
            }
            cookiesMap.put(loginHost, loginCookies);
        }
    }

    public static void setToken(String token) {
        LoginCookieStore.token = token;
    }
}
