/*
 * Adds one HostSelectionInterceptor per service tag to OkHttp client builders, through a lazily
 * created singleton. The interceptor for a tag is created on first use and cached. Every builder
 * set up with the same tag therefore shares that one instance and its retry count.
 */
package com.dravaren.offlinefinger.network.urlswitch;

import android.util.ArrayMap;

import com.dravaren.basesdk.common.utils.CommonUtils;

import okhttp3.OkHttpClient;

public class VTUrlManager {

    private static final String TAG = "VTUrlManager";

    private ArrayMap<String, HostSelectionInterceptor> mHostInterceptorMap = new ArrayMap<>();

    private VTUrlManager() { }

    public static VTUrlManager getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The instance is created only when getInstance first loads this holder, and JVM class
     * initialization runs that creation once.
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
        return builder.addInterceptor(getInterceptorByServiceTag(serviceTag));
    }

}
