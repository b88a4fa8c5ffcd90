/*
 * Declares what a recognition controller offers: service and detector lifecycle, per-frame
 * detection, book and repository selection, finger-location hit queries, cloud book and card
 * lookups, and registration of the book, finger and state callbacks.
 */
package com.dravaren.basesdk.recognize;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.IStateDetectListenner;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.CardInfoCallback;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;

public interface RecognizeController{

    // 设置坐标偏移
    void setOffset(int offsetX, int offsetY);
    // 初始化
    void initDetector();
    // 释放
    void release();
    // 检测
    void detectFrame(byte[] frame);
    // 设置当前绘本id
    void setBookId(int bookId);
    void setBrsCallback(BrsRecognizeCallback callback);
    void setFingerCallback(FingerDetectCallback callback);
    void setRepoId(int repoId);

    void selectBook(int bookId);

    boolean isFingerEnabled();

    void resetDetector();

    void initServices();

    /**
     * Hit-test queries on the loaded location data; the shown implementation returns null from
     * both when no location service is available.
     */
    int[] getAvailableFDFrameIndexes(float[][] inLocData, int[] inLocFrameIndexes, float x, float y);

    HitResult getAvailableFDHitResult(float x, float y, int mode, float thre, boolean multiFrames);

    void getBookInfo(String bookId, BookInfoCallback callback);

    void getCardInfo(String libId, int isLibId, CardInfoCallback callback);

    void setLocHotSpot(float[][] locData, int[] locFrameIndexes);

    void setStateListener(IStateDetectListenner listench);
}
