/*
 * Builds one Retrofit client for the client service and exposes its endpoints as RxJava
 * Observables, each passed through the inherited observe method. The constructor sets up an OkHttp
 * client with a header interceptor and a cookie jar, and lets VTUrlManager adjust the builder for
 * ServiceTag.TAG_CLIENT. It then takes the base URL from UrlGenerator for the same tag. login
 * records the values it sends before it issues the request, and cancelAll works on the shared
 * OkHttp client.
 */
package com.dravaren.offlinefinger.network;

import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.offlinefinger.entitys.SkillEntity;
import com.dravaren.offlinefinger.network.base.BaseEntityT;
import com.dravaren.offlinefinger.network.base.ObjectLoader;
import com.dravaren.offlinefinger.network.base.ServiceTag;
import com.dravaren.offlinefinger.network.cookie.LoginCookieJar;
import com.dravaren.offlinefinger.network.interceptor.HeaderInterceptor;
import com.dravaren.offlinefinger.network.urlswitch.UrlGenerator;
import com.dravaren.offlinefinger.network.urlswitch.VTUrlManager;

import io.reactivex.Observable;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * desc : 设备相关接口服务
 */
public class ClientService extends ObjectLoader {
    private static final String TAG = "ClientService";
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;
    private IClientService mClientService;
    private String mLicense = "";
    private String mAppCode = "";
    private String mAppVersion;
    private String mSdkVersion;

    public ClientService() {
        // callTimeout covers the whole call, including DNS, connecting, reading the body and any
        // retries or redirects, within 15 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .cookieJar(new LoginCookieJar());
        // The builder is handed over before build(), so whatever VTUrlManager adds to it becomes
        // part of mOkHttpClient.
        VTUrlManager.getInstance().with(ServiceTag.TAG_CLIENT, builder);
        mOkHttpClient = builder.build();

        String baseUrl = UrlGenerator.getServiceHost(ServiceTag.TAG_CLIENT);
        mRetrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create()).
                        addConverterFactory(GsonConverterFactory.create()).
                        build();
        // Retrofit implements IClientService from its annotations, and the relative paths there
        // resolve against baseUrl.
        mClientService = mRetrofit.create(IClientService.class);
    }

    public void cancelAll() {
        if (mOkHttpClient == null) return;
        // Only calls still waiting in the dispatcher queue are listed, so calls that are already
        // executing keep running.
        List<Call> calls = mOkHttpClient.dispatcher().queuedCalls();
        for (Call call : calls) {
            call.cancel();
        }
    }

    // 拉取服务配置
    public Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams() {
        return observe(mClientService.getDeviceConfigParams());
    }

    // 获取脱网配置等信息
    public Observable<BaseEntityT<String>> getFdsOfflineParameter() {
        return observe(mClientService.getFdsOfflineParameter());
    }

    public Observable<BaseEntityT<List<Integer>>> getProductFunction() {
        return observe(mClientService.getProductFunction());
    }

    public Observable<BaseEntityT<List<SkillEntity>>> getSkill() {
        return observe(mClientService.getSkill());
    }

    // 有网登录
    public Observable<BaseEntityT<LoginEntity>> login(String license, String appCode, String appVersion,
                                                      String sdkVersion) {
        // These are stored before the request is made, so the fields hold the latest values even
        // if the call fails.
        mLicense = license;
        mAppCode = appCode;
        mAppVersion = appVersion;
        mSdkVersion = sdkVersion;
        // clientTime is the current System.currentTimeMillis() value as a decimal string, and
        // authCode is always sent empty.
        return observe(mClientService.authLicenseAsync(license, appCode, appVersion, sdkVersion,
                "" + System.currentTimeMillis(),
                ""));
    }


}
