package com.dravaren.vtbrsdk.listener;

/**
 * Result of VTBRSDKManager.initialize (licence login and parameter setup).
 */
public interface IInitializeListener {
    void onInitSuccess();

    void onInitFail(int errCode, String msg);
}
