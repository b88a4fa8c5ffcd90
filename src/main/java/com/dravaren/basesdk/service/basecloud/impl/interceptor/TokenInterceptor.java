/*
 * Runs each request, buffers the response body as text when it is uncompressed and looks readable,
 * and parses it as a BaseEntity. When the code is 1001, it asks the IBaseCloudService for a
 * synchronous re-login. It then resends the original request with its token and Cookie headers
 * replaced by the values LoginCookieStore holds at that moment. A per-instance flag lets only one
 * call refresh at a time. The resent response is returned without another check, so each call
 * retries at most once.
 */
package com.dravaren.basesdk.service.basecloud.impl.interceptor;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.network.base.BaseEntity;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.cookie.LoginCookieStore;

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
 * 接口错误对Token自动刷新拦截器
 */
public class TokenInterceptor implements Interceptor {
    private static final String TAG = TokenInterceptor.class.getSimpleName();
    /**
     * True while one call is between tryStartRefresh and its finally block. It is volatile so that
     * the plain reset in intercept is seen by other threads.
     */
    private volatile boolean mRefreshFlag = false;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 对于有Content-Encoding这个Header的内容，底层的BridgeInterceptor将不会解压Response，
     * 而将原来的response直接返回给调用者，因此我们必须认为这是一个无法处理的Response。
     * 对于没有Content-Encoding或者Content-Encoding被设成identity的Response，
     * 我们才能进行下一步处理
     *
     * @param headers
     * @return
     */
    private boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // For example, "gzip" gives true and the body is skipped, while a missing header or
        // "IDENTITY" gives false.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    /**
     * Returns null when the body is compressed, its charset is unsupported, its first bytes look
     * binary, or Content-Length is 0. A length of -1 from chunked transfer is still read.
     */
    private String getResponseBody(Response response) throws IOException {
        ResponseBody responseBody = response.body();
        // 如果Content-Length的长度没有获得，那返回-1，在chunked transfer
        // encoding transmissions的情况下大多会出现
        long contentLength = responseBody.contentLength();

        String responeBodyStr = null;
        if (!bodyEncoded(response.headers())) {
            BufferedSource source = responseBody.source();
            // Pulls the whole body into the source's buffer. The later read works on a clone, so
            // those bytes stay unconsumed and the caller can still read the body.
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();

            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    return null;
                }
            }

            if (!isPlaintext(buffer)) {
                return null;
            }

            if (contentLength != 0) {
                responeBodyStr = buffer.clone().readString(charset);
            }
        }
        return responeBodyStr;
    }

    /**
     * Returns true if the body in question probably contains human readable text. Uses a small sample
     * of code points to detect unicode control characters commonly used in binary file signatures.
     */
    private static boolean isPlaintext(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Samples at most 64 bytes and at most 16 code points from them, so a 10-byte body is
            // checked in full.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // Tab, newline and carriage return pass because they count as whitespace, while
                // NUL and other control characters mark the body as binary.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

    /**
     * A null body (for example from a gzip response) yields a null entity and so false. On a parse
     * failure, the default-built BaseEntity is checked instead. Only code 1001 returns true.
     */
    private boolean isTokenExpired(String bodyString) {
        BaseEntity baseEntity = new BaseEntity();
        try {
            baseEntity = new Gson().fromJson(bodyString, BaseEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Gson 对 null 或空内容返回 null
        if (baseEntity != null && baseEntity.getCode() == 1001) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Synchronized so the check and the set happen as one step. If two threads see an expired
     * token together, only one gets true, and the other returns its original 1001 response
     * unchanged.
     */
    private synchronized boolean tryStartRefresh() {
        if (mRefreshFlag) {
            return false;
        }
        mRefreshFlag = true;
        return true;
    }

    private void refreshToken() {
        Log.w(TAG, "refreshToken");
        IBaseCloudService cloudService = VTServiceManager.getService(IBaseCloudService.class);
        if (cloudService != null) {
            cloudService.reLoginSync();
        }
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        String bodyString = getResponseBody(response);
        boolean tokenInvalid = isTokenExpired(bodyString);

        if (tokenInvalid && tryStartRefresh()) {
            Request request;
            try {
                LogUtils.d(TAG, "自动刷新Token,然后重新请求数据");
                refreshToken();

                //使用新的token和Cookie，替换原请求中已经过期的值，然后重新请求
                request = chain.request().newBuilder()
                        .removeHeader("token")
                        .removeHeader("Cookie")
                        .addHeader("token", LoginCookieStore.getToken())
                        .addHeader("Cookie", LoginCookieStore.getCookieHeader())
                        .build();
            } finally {
                // Cleared in finally so that an exception from refreshToken or the builder does
                // not leave the flag set and block every later refresh.
                mRefreshFlag = false;
            }
            return chain.proceed(request);
        }
        return response;
    }

}
