package com.dravaren.vtbrsdk.recognize;

/**
 * How a fingertip is matched to the finger frames of a page; the code goes to the hit test of
 * the location service.
 * Hit: only a frame containing the point. NearByAbove: also the nearby frames above the point.
 */
public enum FingerDetectMode {
    Hit(0),
    NearByAbove(1);

    private final int code;

    FingerDetectMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
