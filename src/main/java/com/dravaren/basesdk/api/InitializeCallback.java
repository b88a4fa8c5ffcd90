package com.dravaren.basesdk.api;

/**
 * 初始化回调: LoginManager reports the licence login and the device parameter loading here.
 */
public interface InitializeCallback {
    void onInitSuccess();

    void onInitFail(int errCode, String errMsg);

    /**
     * Called after login and before the recognition services are set up, so the caller can fix
     * the preview parameters first.
     */
    boolean onSetupParamsBeforeSuccess();
}
