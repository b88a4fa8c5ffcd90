package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * 手指指读回调: absolute points in image coordinates and the matched points in page coordinates.
 */
public interface FingerDetectCallback {
    void onFingerDetectSuccess(Point2f[] absolutePoints, Point2f[] relativePoints);

    void onFingerDetectFail(int errCode, String errMsg);
}
