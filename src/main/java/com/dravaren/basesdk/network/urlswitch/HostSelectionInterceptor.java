package com.dravaren.basesdk.network.urlswitch;

import android.text.TextUtils;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.UnknownHostException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <pre>
 *         desc   : 服务切换拦截器
 *     </pre>
 */
public class HostSelectionInterceptor implements Interceptor {
    private static final String TAG = HostSelectionInterceptor.class.getSimpleName();

    // 重连次数
    private int retryCount = 3;
    // 服务名
    private volatile String tag;

    public HostSelectionInterceptor(String tag) {
        super();
        this.tag = tag;
    }

    /**
     * The first attempt is followed by up to retryCount + 1 attempts on other servers. With the
     * default of 3 that is at most 5 calls. If every attempt fails to resolve the host, an
     * UnknownHostException is thrown.
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = doRequest(chain, request);
        int tryCount = 0;
        // 域名无法解析时切换服务器重试，最多重试 retryCount + 1 次
        while (response == null && tryCount <= retryCount) {
            // Each retry advances the process-wide server index in UrlGenerator before rebuilding
            // the URL. Every interceptor therefore shares and moves the same index.
            request = switchHost(true, request);// 切换到新的服务器地址
            response = doRequest(chain, request);
            tryCount++;
        }
        if (response == null) {
            throw new UnknownHostException(request.url().host());
        }
        return response;
    }

    /**
     * 每次请求基准
     *
     * @param chain  请求链
     * @param request 请求参数
     * @return 请求回应，域名无法解析时为空
     */
    private Response doRequest(Chain chain, Request request) throws IOException {
        Response response = null;
        // Only UnknownHostException turns into a retry. Any other IOException propagates to the
        // caller at once.
        try {
            response = chain.proceed(request);
        } catch (UnknownHostException e) {
            LogUtils.e(TAG, e.getLocalizedMessage());
        }
        return response;
    }

    /**
     * 切换服务地址
     *
     * @param remove  是否切换到下一台服务器
     * @param request 请求值
     * @return 请求参数
     */
    private Request switchHost(boolean remove, Request request) {
        if (remove) {
            UrlGenerator.switchHost();
        }
        // 分别解析结果Scheme,Host,Port 并替换
        String url = UrlGenerator.getServiceHost(tag);
        if (!TextUtils.isEmpty(url)) {
            HttpUrl newHttpUrl = HttpUrl.parse(url);
            try {
                // Only scheme, host and port are replaced. The original path and query are kept,
                // and the "api-" path in the generated base URL is not applied.
                HttpUrl newFullUrl = request.url()
                        .newBuilder()
                        .scheme(newHttpUrl.scheme())
                        .host(newHttpUrl.host())
                        .port(newHttpUrl.port())
                        .build();
                return request.newBuilder().url(newFullUrl).build();
            } catch (Exception e) {
                return request;
            }
        } else {
            return request;
        }
    }

    /**
     * 设置重连数
     *
     * @param retryCount 次数
     */
    public void setRetryCount(int retryCount) {
        // A negative count means only the first attempt runs, because the loop condition fails at
        // tryCount 0.
        this.retryCount = retryCount;
    }
}
