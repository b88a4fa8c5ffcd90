/*
 * Receives a book recognition result with two elapsed times, or an error code and message.
 */
package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * 绘本识别回调
 */
public interface BrsRecognizeCallback {
    void onBrsRecognizeSuccess(RecognizeEntity.BrsBean data, long recognizeElapsedTime, long elapsedTime);

    void onBrsRecognizeFail(int errCode, String errMsg);
}
