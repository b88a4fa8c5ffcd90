package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * 识别回调: requestTime is when the request was sent, responseTime how long it took (ms).
 */
public interface RecognizeCallback {
    void onRecognizeSuccess(RecognizeEntity recognizeEntity, long requestTime, long responseTime);

    void onRecognizeFail(int code, String message);
}
