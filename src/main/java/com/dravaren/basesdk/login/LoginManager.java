/*
 * Runs the SDK's cloud initialization for an auth code. initialize first asks the native license
 * generator for a license and app code, then logs in; on success it stores the open id and QR
 * code, rejects an expired trial, and otherwise stores the device id and, unless an earlier run
 * already set initialized, starts a card-group fetch and three parallel requests for device
 * parameters, product functions and skills. Success reaches the callback once all three report
 * true, while each failure reports onInitFail on its own. callback, context, initialized and
 * loginParams are shared by all these asynchronous callbacks.
 */
package com.dravaren.basesdk.login;

import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;

import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.CardGroupCallback;
import com.dravaren.basesdk.service.basecloud.callback.DeviceParamsCallback;
import com.dravaren.basesdk.service.basecloud.callback.EdgeConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.FunctionCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.callback.SkillCallback;
import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.offlinefinger.entitys.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.SkillEntity;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.dravaren.basesdk.utils.SharedPrefsUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.List;

public class LoginManager implements LoginInitializer {
    private static final String TAG = "LoginManager";
    /**
     * Replaced by each initialize call; the async callbacks read this field when they fire, so
     * results of an earlier run reach the latest caller.
     */
    private InitializeCallback callback;
    /**
     * Set only when device parameters load; a later initialize then skips the fetches after login.
     */
    private boolean initialized = false;
    private Context context;
    /**
     * Holds license, appCode and deviceId from generateLoginInfo for the login call and for
     * storing the device id after login.
     */
    private ArrayMap<String, String> loginParams = new ArrayMap<>();

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void release() {
    }

    Observable<Boolean> createDeviceParamsObservable() {
        // Observable.create runs this on each subscription, so the requests go out only when the
        // merge in initialize subscribes.
        return Observable.create(emitter -> {
            //从服务端获取设备参数
            IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
            if (baseCloudService != null) {
                baseCloudService.getDeviceParams(new DeviceParamsCallback() {
                    @Override
                    public void onGetDeviceParamsFail(int errCode, String errMsg) {
                        // Emits false then completes so the all() step in initialize can finish;
                        // the failure reaches the callback here, not there.
                        emitter.onNext(false);
                        emitter.onComplete();
                        if (callback != null) {
                            callback.onInitFail(errCode, errMsg);
                        }
                    }

                    @Override
                    public void onGetDeviceParamsSuccess(DeviceConfigParamsEntity paramsEntity) {
                        DeviceConfig.get().load(paramsEntity);
                        // Set before emitting true so the flag is already visible when the
                        // combined result arrives.
                        initialized = true;
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                });
            }

            //从服务端获取边缘配置中的绘本地址
            baseCloudService.getEdgeConfig(LoginInfoStore.getOpenId(), new EdgeConfigCallback() {
                @Override
                public void onGetEdgeConfigFail(int failCode, String message) {
                    LogUtils.d(TAG, "failCode:" + failCode +
                            " #getEdgeConfig occur exception: " + message);
                }

                @Override
                public void onGetEdgeConfigSuccess(EdgeConfigEntity entity) {
                    LoginInfoStore.setHuibenUrl(entity.getHuibenUrl());
                }
            });

        });
    }

    Observable<Boolean> createFunctionObservable() {
        return Observable.create(emitter -> {
            IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
            baseCloudService.getProductFunction(new FunctionCallback() {
                @Override
                public void onGetFunctionFailure(int errCode, String errMsg) {
                    LogUtils.e(TAG, errCode + "\t" + errMsg);
                    emitter.onNext(false);
                    emitter.onComplete();
                    if (callback != null) {
                        callback.onInitFail(errCode, errMsg);
                    }
                }

                @Override
                public void onGetFunctionSuccess(List<Integer> functions) {
                    // An empty list leaves earlier stored functions in place but still counts as
                    // success.
                    if (functions.size() > 0) {
                        LoginInfoStore.setFunctions(functions);
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            });
        });
    }

    Observable<Boolean> createSkillObservable() {
        return Observable.create(emitter -> {
            IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
            baseCloudService.getSkill(new SkillCallback() {
                @Override
                public void onGetSkillFailure(int errCode, String errMsg) {
                    LogUtils.e(TAG, errCode + "\t" + errMsg);
                    emitter.onNext(false);
                    emitter.onComplete();
                    if (callback != null) {
                        callback.onInitFail(errCode, errMsg);
                    }
                }

                @Override
                public void onGetSkillSuccess(List<SkillEntity> skills) {
                    // Same rule as functions: an empty list keeps the stored skills and still
                    // emits true.
                    if (skills.size() > 0) {
                        LoginInfoStore.setSkills(skills);
                    }
                    emitter.onNext(true);
                    emitter.onComplete();
                }
            });
        });
    }

    /**
     * Fire-and-forget: a failure is only written to logcat, and initialization success does not
     * wait for this result.
     */
    private void fetchCardGroups() {
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        baseCloudService.getCardGroup(new CardGroupCallback() {
            @Override
            public void onGetCardGroupFailure(int errCode, String errMsg) {
                Log.e(TAG, errCode + "\t" + errMsg);
            }

            @Override
            public void onGetCardGroupSuccess(List<CardGroupEntity> cardGroups) {
                LoginInfoStore.setCardGroups(cardGroups);
            }
        });
    }

    @Override
    public void initialize(Context context, String authCode, InitializeCallback callback) {
        this.context = context;
        this.callback = callback;
        boolean res = generateLoginInfo(context, authCode);
        if (!res) {
            LogUtils.e(TAG, "generate login info error");
            if (callback != null) {
                callback.onInitFail(-1, "generate login info error");
            }
        }
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);

        baseCloudService.login(loginParams.get("license"), loginParams.get("appCode"),
                DeviceUtils.getAPPLocalVersion(context), "3.9.0", new LoginCallback() {
                    @Override
                    public void onLoginFail(int errCode, String msg) {
                        if (callback != null) {
                            callback.onInitFail(errCode, msg);
                        }
                    }

                    @Override
                    public void onLoginSuccess(LoginEntity data) {
                        LoginInfoStore.setOpenId(data.getOpenId());
                        LoginInfoStore.setQrCode(data.getQrCode());
                        LogUtils.d(TAG, "openId:" + data.getOpenId() + " qrCode:" + data.getQrCode());
                        // An expired trial reports code 311 and stops there: no device id is saved
                        // and no further requests are made.
                        if (data.isActiveExpired()) {
                            if (callback != null) {
                                callback.onInitFail(311, "此授权码已过试用期");
                            }
                        } else {
                            LoginInfoStore.setFingerRead(data.getFingerRead());
                            SharedPrefsUtils.setDeviceID(LoginManager.this.context, loginParams.get("deviceId"));

                            // 已完成初始化时直接回调成功
                            if (initialized && LoginManager.this.callback != null) {
                                LoginManager.this.callback.onInitSuccess();
                                return;
                            }

                            fetchCardGroups();

                            // all(b -> b) yields one Boolean: false as soon as any source emits
                            // false, otherwise true after all three complete. Only true is
                            // forwarded, since a failing source has already called onInitFail, and
                            // several failing sources can each call it.
                            // subscribeOn(AndroidSchedulers.mainThread()) makes the three create
                            // lambdas, and so the request calls, run on the main thread.
                            Observable.merge(createDeviceParamsObservable(),
                                    createFunctionObservable(),
                                    createSkillObservable())
                                    .all(b -> b).subscribeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Consumer<Boolean>() {
                                        @Override
                                        public void accept(Boolean aBoolean) throws Exception {
                                            if (LoginManager.this.callback != null && aBoolean) {
                                                LoginManager.this.callback.onInitSuccess();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    private boolean generateLoginInfo(Context context, String authCode) {
        String deviceId = DeviceUtils.getDeviceId(context);
        String deviceBrand = DeviceUtils.getDeviceBrand();
        String licenseInfo = LicenseGenerator.getInstance().generateLicense(
                authCode, deviceId, deviceBrand);
        // The native result must hold at least two fields split by a literal '|' (escaped, as
        // split takes a regex): for example abc|xyz gives license abc and appCode xyz, and fields
        // after the second are ignored.
        String[] infos = licenseInfo.split("\\|");
        loginParams.put("license", infos[0]);
        loginParams.put("appCode", infos[1]);
        // The device id is kept here because onLoginSuccess persists it with SharedPrefsUtils.
        loginParams.put("deviceId", deviceId);
        return true;
    }
}
