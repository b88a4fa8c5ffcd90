/*
 * Turns each preview frame into an UploadInfo by running a VTStateDetector. initParams must come
 * first: it creates the detector, which setCardMode and the update methods call without a null
 * check, and until then detectFrame returns a cleared result. For each frame, the detection result
 * and a one-shot reinit flag go back to the detector. The detector's upload target is lowered when
 * finger support is off or offline finger is on, and image data is fetched only for a nonzero
 * target.
 */
package com.dravaren.basesdk.service.statedetect.impl;

import android.content.Context;

import com.dravaren.basesdk.recognize.alg.VTStateDetector;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.UploadInfo;

import io.reactivex.annotations.Nullable;

public class AlgStateDetectService implements IAlgStateDetectService {

    private static final String TAG = "AlgStateDetectService";

    private VTStateDetector vtStateDetector;
    private int mPreviewWidth;
    private int mPreviewHeight;

    private boolean mFingerSupportFlag = true;
    private boolean mOfflineFingerFlag = false;
    private int stateMode = 0;
    private int mDeviceState = 0;

    /**
     * Reused across frames: detectFrame returns this same instance every time, so callers must
     * copy any field they need before the next frame.
     */
    UploadInfo uploadInfo = new UploadInfo();

    @Override
    public void initParams(int width, int height,
                           int smearThresh, int wrongStripSpacingThresh, int wrongStripLengthThresh, int retakeHardThresh, int retakeSoftThresh,
                           int mClSpeed, int fullCloseClSpeed, int mStableClThresh, int mStableFullCloseClThresh, int mStableClDenseThresh, int mClSkipFrame) {
        mPreviewWidth = width;
        mPreviewHeight = height;

        // The detector is built only on the first call; later calls update the stored preview size
        // but keep the detector and its thresholds.
        if (vtStateDetector == null) {
            vtStateDetector = new VTStateDetector(width, height, smearThresh, wrongStripSpacingThresh, wrongStripLengthThresh, retakeHardThresh, retakeSoftThresh,
                    mClSpeed, fullCloseClSpeed, mStableClThresh, mStableFullCloseClThresh, mStableClDenseThresh, mClSkipFrame);
        }
    }

    @Override
    public void initParams(int width, int height,
                           int smearThresh, int wrongStripSpacingThresh, int wrongStripLengthThresh, int retakeHardThresh) {
        // Fills the remaining parameters with fixed values: retakeSoftThresh, mClSpeed,
        // fullCloseClSpeed and mStableClThresh get 0, the next two thresholds get 4000, and
        // mClSkipFrame gets 800.
        initParams(width, height, smearThresh, wrongStripSpacingThresh, wrongStripLengthThresh, retakeHardThresh, 0, 0, 0, 0, 4000, 4000, 800);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public void setCardMode(int mode) {
        // Forwards only on a change; since stateMode starts at 0, a first call with 0 never
        // reaches the detector.
        if (stateMode != mode) {
            stateMode = mode;
            vtStateDetector.setCardMode(mode);
        }
    }

    @Override
    public void updateBrsState(String mBrsSpeed, String mBrsDelay) {
        vtStateDetector.updateBrsState(mBrsSpeed, mBrsDelay);
    }

    @Override
    public void updateBrsState(String mBrsSpeed, String mBrsDelay, int dst) {
        vtStateDetector.updateBrsState(mBrsSpeed, mBrsDelay, dst);
    }

    @Override
    public void updateFdsState(int model, int tens) {
        vtStateDetector.updateFdsState(model, tens);
    }

    @Override
    public void updateFingerSupportFlag(boolean supportFinger) {
        mFingerSupportFlag = supportFinger;
    }

    @Override
    public void updateOfflineFingerFlag(boolean offlineFingerFlag) {
        mOfflineFingerFlag = offlineFingerFlag;
    }

    @Override
    public void reInit() {
        mDeviceState = 1;
    }

    /**
     * 预览帧处理
     */
    @Override
    public UploadInfo detectFrame(byte[] data) {
        uploadInfo.reset();

        if (vtStateDetector != null) {
            int ret = vtStateDetector.detect(data);
            uploadInfo.dState = ret;
            // After reInit the detector receives 1 for exactly one frame, and the check below
            // clears it so later frames report 0.
            vtStateDetector.updateImgState(ret, mDeviceState);
            if (mDeviceState == 1) {
                mDeviceState = 0;
            }
            // 不支持手指或离线手指时，降级上传目标
            int uploadDst = vtStateDetector.buildContext();
            // Example: buildContext returns 3 while mFingerSupportFlag is false, so uploadDst
            // becomes 1 and the image is still fetched; a 2 would become 0 and no image is
            // attached.
            if (uploadDst == 2) {
                if (!mFingerSupportFlag || mOfflineFingerFlag)
                    uploadDst = 0;
            } else if (uploadDst == 3) {
                if (!mFingerSupportFlag || mOfflineFingerFlag)
                    uploadDst = 1;
            }
            uploadInfo.uploadDst = uploadDst;
            uploadInfo.algContextJson = vtStateDetector.getJson();

            if (uploadDst != 0) {
                uploadInfo.imgData = vtStateDetector.getImage(data);
                // The size comes from static fields of VTStateDetector read right after getImage,
                // not from the stored preview size.
                uploadInfo.width = VTStateDetector.retWidth;
                uploadInfo.height = VTStateDetector.retHeight;
            }
        }

        return uploadInfo;
    }

    @Override
    public void start(@Nullable Context context) {

    }

    @Override
    public void stop() {

    }
}
