/*
 * Callbacks for OCR text results, book recognition and finger points. Only onFingerSuccess returns
 * a value, a boolean, to its caller.
 */
package com.dravaren.basesdk.api;

import com.dravaren.basesdk.api.mode.VTBRBookDataModel;
import com.dravaren.basesdk.api.mode.VTOcrResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * OCR 插件回调
 */
public interface IOCRCallback {
    void onOCRSuccess(VTOcrResult data, byte[] trackedArray, int startX, int startY);

    void onOCRError(String errorMsg);

    void onBookRecognize(VTBRBookDataModel bookDataModel);

    void onBookRecognizeFail(int errorCode, String errorMsg);

    boolean onFingerSuccess(Point2f[] absolutePoints, Point2f[] relativePoints);

    void onFingerError(int errorCode, String errorMsg);
}
