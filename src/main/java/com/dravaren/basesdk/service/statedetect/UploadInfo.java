/*
 * Holds one frame's detection result: a state code, an upload target, optional image bytes with
 * their size, and JSON context; reset puts every field back to zero or null.
 */
package com.dravaren.basesdk.service.statedetect;

import io.reactivex.annotations.Nullable;

public class UploadInfo {
    public int dState;
    public int uploadDst;
    @Nullable
    public byte[] imgData;
    public int width;
    public int height;
    public String algContextJson;

    public UploadInfo() {
        width = 0;
        height = 0;
    }

    public void reset() {
        dState = 0;
        uploadDst = 0;
        imgData = null;
        width = 0;
        height = 0;
        algContextJson = null;
    }
}
