/*
 * Declares the location algorithm service as an IBaseService. It covers setup from two strings, a
 * license file path and frame size, a nullable byte buffer and a nullable report string, point
 * mapping over Point2f arrays, hot-spot input, and lookups that return frame indexes or a
 * HitResult.
 */
package com.dravaren.basesdk.service.loc;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

/**
 * 定位算法接口
 */
public interface IAlgLocNativeService extends IBaseService {
    void initParams(String locBinStr, String fdBinStr, String licenseFilePath, int frameWidth, int frameHeight);

    @Nullable
    byte[] getLocBuff();

    void locUnpack(@Nullable String locReportStr);

    Point2f[] locPoint(@NonNull Point2f[] points);

    void setLocHotSpot(float[][] frameHotPoint, int[] frameHotStatus);

    int[] getAvailableFDFrameIndexes(float[][] transArray, int[] fIntArray, float x, float y);

    HitResult getAvailableFDHitResult(float x, float y, int mode, float thre, boolean multiFrames);
}
