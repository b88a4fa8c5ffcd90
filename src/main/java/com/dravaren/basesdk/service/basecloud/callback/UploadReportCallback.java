/*
 * Reports a trajectory upload: the returned id on success, otherwise a code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

/**
 * 阅读轨迹上传回调
 */
public interface UploadReportCallback {
    void onUploadReportSuccess(String trajectoryId);

    void onUploadReportFail(int errCode, String errMsg);
}
