package com.dravaren.vtbrsdk.model;

import com.dravaren.basesdk.service.base.book.FramesBean;

/**
 * OCR result handed to IOCRListener: the frame hit (may be null), the text rectangles, the text
 * and its id.
 */
public class OcrResult {
    private FramesBean framesBean;
    private int[] rects;
    private String text;
    private int textId;

    public void setFramesBean(FramesBean framesBean) {
        this.framesBean = framesBean;
    }

    public void setRects(int[] rects) {
        this.rects = rects;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextId(int textId) {
        this.textId = textId;
    }
}
