/*
 * Receives the login entity on success, or an error code and message on failure.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.offlinefinger.entitys.LoginEntity;

/**
 * 授权登录回调
 */
public interface LoginCallback {
    void onLoginSuccess(LoginEntity data);

    void onLoginFail(int errCode, String msg);
}
