/*
 * Contract for starting login with an auth code, checking whether it has completed, and releasing
 * it.
 */
package com.dravaren.basesdk.login;

import android.content.Context;

import com.dravaren.basesdk.api.InitializeCallback;

/**
 * 授权登录初始化
 */
public interface LoginInitializer {
    boolean isInitialized();

    void release();

    void initialize(Context context, String authCode, InitializeCallback callback);
}
