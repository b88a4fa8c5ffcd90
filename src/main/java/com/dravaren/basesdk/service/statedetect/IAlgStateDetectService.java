/*
 * Declares a per-frame state detector: it is set up with the frame size and thresholds through one
 * of two initParams forms, kept informed of book, page, finger and card-mode state, and asked for
 * an UploadInfo for each frame.
 */
package com.dravaren.basesdk.service.statedetect;

import com.dravaren.basesdk.service.base.IBaseService;

/**
 * 状态检测服务: decides per frame whether and where to upload it.
 */
public interface IAlgStateDetectService extends IBaseService {
    /**
     * Full form: after the smear, strip and retake thresholds it also takes the speed, stability
     * and frame-skip values.
     */
    void initParams(int width, int height,
                    int smearThresh, int wrongStripSpacingThresh, int wrongStripLengthThresh, int retakeHardThresh, int retakeSoftThresh,
                    int mClSpeed, int fullCloseClSpeed, int mStableClThresh, int mStableFullCloseClThresh, int mStableClDenseThresh, int mClSkipFrame);

    /**
     * Short form: only the frame size and the first four thresholds of the full form.
     */
    void initParams(int width, int height,
                    int smearThresh, int wrongStripSpacingThresh, int wrongStripLengthThresh, int retakeHardThresh);

    String getVersion();

    void setCardMode(int mode);

    void updateBrsState(String bookId, String pageId);

    /**
     * Same as the two-argument form, plus an explicit state value.
     */
    void updateBrsState(String bookId, String pageId, int state);

    void updateFdsState(int x, int y);

    void updateFingerSupportFlag(boolean supportFinger);

    void updateOfflineFingerFlag(boolean offlineFingerFlag);

    void reInit();

    /**
     * Returns the upload decision for one frame's raw bytes.
     */
    UploadInfo detectFrame(byte[] data);
}
