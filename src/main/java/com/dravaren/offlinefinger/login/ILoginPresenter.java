package com.dravaren.offlinefinger.login;

import android.content.Context;

import com.dravaren.offlinefinger.login.callback.InitializeCallback;

public interface ILoginPresenter {
    /**
     * 启动登录授权。登录成功后分别获取能力标签、设备参数和FDS离线参数。
     *
     * @param context  上下文对象
     * @param authCode 授权码
     * @param callback 初始化结果回调
     */
    void authLicense(Context context, String authCode, InitializeCallback callback);

    void exit();

    /**
     * True once the device-parameter request has succeeded, even if the other two requests are
     * pending or failed.
     */
    boolean getInitFlag();
}
