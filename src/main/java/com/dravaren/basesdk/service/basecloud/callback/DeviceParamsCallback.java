/*
 * Receives the device configuration parameters on success, or an error code and message when the
 * request fails.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;

/**
 * 设备参数回调
 */
public interface DeviceParamsCallback {
    void onGetDeviceParamsSuccess(DeviceConfigParamsEntity paramsEntity);

    void onGetDeviceParamsFail(int errCode, String errMsg);
}
