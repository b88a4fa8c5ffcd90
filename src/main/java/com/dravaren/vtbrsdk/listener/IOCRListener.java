/*
 * A pair of OCR callbacks; an error carries only a message string, with no code.
 */
package com.dravaren.vtbrsdk.listener;

import com.dravaren.vtbrsdk.model.OcrResult;

/**
 * Results of the OCR plug-in.
 */
public interface IOCRListener {
    void onOCRSuccess(OcrResult result, byte[] trackedArray, int startX, int startY);

    void onOCRError(String errorMsg);
}
