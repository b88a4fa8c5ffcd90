/*
 * Checks each response body for an expired-token result and, when it finds one, repeats the
 * request once with headers rebuilt from LoginCookieStore. The body is read without consuming it:
 * getResponseBody buffers the whole stream and decodes a clone. It returns null for compressed,
 * binary, empty or undecodable bodies. isTokenExpired parses that text with Gson as a BaseEntity
 * and matches code 1001. The repeated request replaces any token and Cookie headers with the
 * stored token and the Cookie header built for the login host.
 */
package com.dravaren.offlinefinger.network.interceptor;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dravaren.offlinefinger.network.base.BaseEntity;
import com.dravaren.offlinefinger.network.cookie.LoginCookieStore;
import com.dravaren.offlinefinger.utils.LogUtils;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * <p>
 *      用于判断Token是否有效的拦截器
 * </p>
 **/
public class TokenInterceptor implements Interceptor {

    @SuppressWarnings("unused")
    private static final String TAG = TokenInterceptor.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile boolean mRefreshFlag = false;

    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Any encoding other than identity, for example gzip, means the raw bytes are not text, so
        // the body is skipped and null is returned.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private String getResponseBody(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        String responseBodyString = null;
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    return responseBodyString;
                }
            }

            if (!isPlaintext(buffer)) {
                return responseBodyString;
            }

            if (contentLength != 0) {
                // Reading a clone leaves the buffered bytes in place, so the caller still reads
                // the full body from the returned Response. A contentLength of -1 (unknown) is
                // still read; only a declared length of 0 is skipped.
                responseBodyString = buffer.clone().readString(charset);
            }
        }
        return responseBodyString;
    }

    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most the first 64 bytes and 16 code points; a 10-byte body, for example,
            // copies just 10 bytes. Any control character that is not whitespace, such as a NUL
            // byte, marks the body as binary, while tabs and newlines pass.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        }
        catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    private boolean isTokenExpired(String jsonString) {
        BaseEntity response = new BaseEntity();
        try {
            Gson gson = new Gson();
            // On a parse failure the stack trace is printed and response keeps the default
            // BaseEntity built above, whose code then decides the result.
            response = gson.fromJson(jsonString, BaseEntity.class);
        }
        catch (JsonParseException e) {
            e.printStackTrace();
        }

        // Gson returns null for a null or empty body
        return response != null && response.getCode() == 1001;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());

        String json = getResponseBody(originalResponse);
        if (isTokenExpired(json)) {

            if (!mRefreshFlag) {
                mRefreshFlag = true;

                LogUtils.d(TAG, "自动刷新Token,然后重新请求数据");
                // Copies the original request, removing and then adding each header so it appears
                // once with the stored value. A missing token, or no cookies for the login host,
                // sends an empty string.
                Request newRequest = chain.request()
                        .newBuilder()
                        .removeHeader("token")
                        .removeHeader("Cookie")
                        .addHeader("token", LoginCookieStore.getToken())
                        .addHeader("Cookie", LoginCookieStore.getCookieHeader())
                        .build();

                mRefreshFlag = false;
                // The first response is released because it is discarded; the caller only ever
                // receives the response to the repeated request.
                originalResponse.close();
                // 重新请求
                return chain.proceed(newRequest);
            }
        }

        return originalResponse;
    }
}
