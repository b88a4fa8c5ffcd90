/*
 * Reports whether a reading-record upload succeeded, with a code and message on failure.
 */
package com.dravaren.basesdk.service.basecloud.callback;

/**
 * 阅读记录上传回调
 */
public interface UploadReadRecordCallback {
    void onUploadReadRecordSuccess();

    void onUploadReadRecordFail(int errCode, String errMsg);
}
