package com.dravaren.vtbrsdk.recognize;

/**
 * Prepares camera frames for recognition. Frames are used as the camera gives them (NV21 at the
 * preview size), so the processed size is the preview size.
 */
public class PreviewDataPresenter {
    private final int mWidth;
    private final int mHeight;

    public PreviewDataPresenter(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * @return {width, height} of the frames previewData returns
     */
    public int[] init() {
        return new int[]{mWidth, mHeight};
    }

    public byte[] previewData(byte[] data) {
        return data;
    }
}
