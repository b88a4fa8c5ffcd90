/*
 * Read-only holder for one OCR result: its frame, rectangle array, text and text ID. The fields
 * have getters only.
 */
package com.dravaren.basesdk.api.mode;

import com.dravaren.basesdk.service.base.book.FramesBean;

/**
 * OCR 识别结果
 */
public class VTOcrResult {
    private FramesBean framesBean;
    private int[] rects;
    private String text;
    private int textId;

    public FramesBean getFramesBean() {
        return framesBean;
    }

    /**
     * Returns the array itself, so changes made by a caller show up in this result.
     */
    public int[] getRects() {
        return rects;
    }

    public String getText() {
        return text;
    }

    public int getTextId() {
        return textId;
    }
}
