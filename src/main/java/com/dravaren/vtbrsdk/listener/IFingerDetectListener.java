package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * Fingertip results. indexes and extraData run parallel to the frames hit, or are null when no
 * frame is hit. Returning true takes over and the SDK plays no finger audio.
 */
public interface IFingerDetectListener {
    boolean onFingerDetectSuccess(Point2f[] absolutePoints, Point2f[] relativePoints, int[] indexes, String[] extraData);

    void onFingerDetectFail(int code, String msg);
}
