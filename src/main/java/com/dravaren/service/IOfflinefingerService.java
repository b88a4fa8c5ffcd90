package com.dravaren.service;

import android.content.Context;

import com.dravaren.offlinefinger.login.callback.InitializeCallback;
import com.dravaren.service.listener.IOfflinefingerCallback;

/**
 * init must come before authLicense, because the stored context is passed to authorization and
 * engine creation. detect drops frames until a successful authorization has built the engine.
 */
public interface IOfflinefingerService {

    /**
     *
     *      Sdk initialization
     */
    void init(Context mContext);

    /**
     *
     *       Authorization sdk
     */
    void authLicense(String license);
    /**
     *
     *     Recognition reading fingertips.
     */
    void detect(byte[] frame, int previewWidth, int previewHeight);

    /**
     *
     * Release InHand resources
     */
    void onDestory();

    /**
     *
     *    Set up callback for authorization
     */
    void setAuthLicenseCallback(InitializeCallback mCallback);

    /**
     *
     *      Set up a callback for fingertip detection
     */
    void setDetectFingerCallback(IOfflinefingerCallback mOfflinefingerCallback);

    /**
     *
     *        Set Up Preview Camera Size
     * @param previewWidth
     * @param previewHeight
     */
    void setPreviewDataSize(int previewWidth, int previewHeight);
}
