/*
 * Declares the client service's endpoints for Retrofit, each returning an Observable of the
 * server's BaseEntityT envelope around the typed payload.
 */
package com.dravaren.offlinefinger.network;

import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.offlinefinger.entitys.SkillEntity;
import com.dravaren.offlinefinger.network.base.BaseEntityT;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation, and its Observables are cold, so each subscription sends a
 * new request; authLicenseAsync puts all six arguments in the URL query of a GET.
 */
public interface IClientService {

    // 添加fds配置文件
    @POST("device/fdsOfflineParameter")
    Observable<BaseEntityT<String>> getFdsOfflineParameter();

    /**
     * The payload is a list of integer function ids, the same shape that
     * LoginInfoStore.setFunctions stores.
     */
    @GET("app/listProductFunction ")
    Observable<BaseEntityT<List<Integer>>> getProductFunction(); // 获取开通的功能

    /**
     * The payload is the skill list, the type that LoginInfoStore.setSkills accepts.
     */
    @GET("app/listProductSkill")
    Observable<BaseEntityT<List<SkillEntity>>> getSkill(); // 获取能力配置

    // 授权码登录
    @GET("login/license")
    Observable<BaseEntityT<LoginEntity>> authLicenseAsync(@Query("license") String license,
                                                          @Query("appCode") String appCode,
                                                          @Query("version") String version,
                                                          @Query("sdkVersion") String sdkVersion,
                                                          @Query("clientTime") String date,
                                                          @Query("authCode") String authCode);

    // 添加配置参数配置
    @GET("device/deviceConfigParameters")
    Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams();
}
