/*
 * Process-wide singleton that adds a host-selection interceptor to OkHttp builders. It keeps one
 * interceptor per service tag, so every client built for the same tag shares that interceptor.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.util.ArrayMap;

import com.dravaren.basesdk.common.utils.CommonUtils;

import okhttp3.OkHttpClient;

/**
 * 服务切换管理: one HostSelectionInterceptor per service tag, switching among the hosts of this
 * package's UrlGenerator.
 */
public class VTUrlManager {

    /**
     * Maps each tag to its interceptor; entries are created on first use and never removed.
     */
    private ArrayMap<String, HostSelectionInterceptor> mHostInterceptorMap = new ArrayMap<>();

    private VTUrlManager() { }

    public static VTUrlManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * Holder idiom: the instance is built when this holder class is first initialized, normally on
     * the first getInstance call.
     */
    public static class SingletonHolder {
        private static final VTUrlManager sInstance = new VTUrlManager();
    }

    private HostSelectionInterceptor getInterceptorByServiceTag(String tag) {
        HostSelectionInterceptor interceptor = mHostInterceptorMap.get(tag);
        if (interceptor == null) {
            interceptor = new HostSelectionInterceptor(tag);
            mHostInterceptorMap.put(tag, interceptor);
        }
        return interceptor;
    }

    public OkHttpClient.Builder with(String serviceTag, OkHttpClient.Builder builder) {
        CommonUtils.checkNotNull(builder, "builder cannot be null");
        // Returns the same builder, so the call can be chained.
        return builder.addInterceptor(getInterceptorByServiceTag(serviceTag));
    }
}
