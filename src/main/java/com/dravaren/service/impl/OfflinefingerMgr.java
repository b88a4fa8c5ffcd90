/*
 * Wraps a native fingertip detection engine. init stores the Context and creates a LoginPresenter.
 * authLicense checks the license through that presenter, and the first success builds FDSLogic
 * from FdsOfflineConfig thresholds, reporting the result to the InitializeCallback. detect runs
 * once per camera frame: it resizes the engine when the frame size changes and maps the first two
 * detected points through rectifyPoint into the success and real-time callbacks. Error code 5
 * during detection triggers one re-authorization, guarded by isReflag. onDestory frees the engine,
 * and after that detect returns without doing work.
 */
package com.dravaren.service.impl;

import android.content.Context;

import cn.dravaren.fdslite.FDSLogic;
import cn.dravaren.fdslite.FDSParams;
import cn.dravaren.fdslite.Point;

import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.offlinefinger.config.FdsOfflineConfig;
import com.dravaren.offlinefinger.login.LoginPresenter;
import com.dravaren.offlinefinger.login.callback.InitializeCallback;
import com.dravaren.offlinefinger.login.info.LoginInfoStore;
import com.dravaren.service.IOfflinefingerService;
import com.dravaren.service.listener.IOfflinefingerCallback;

public class OfflinefingerMgr implements IOfflinefingerService {

    private static final String TAG = "OfflinefingerMgr";
    private Context mContext;
    private FDSLogic mFdsLogic;
    /**
     * Frame size used to build FDSParams and compared against every frame in detect; it defaults
     * to 640x480 until setPreviewDataSize or a differently sized frame changes it.
     */
    private int width = 640;
    private int height = 480;
    private static final int IMAGECHANEL = 1;
    /**
     * Two-slot buffer handed to every engine detect call and reused across frames instead of being
     * reallocated.
     */
    private long[] times = new long[2];
    /**
     * Set on the first license success so initSDK builds the engine only once, even when
     * authLicense runs again for a re-authorization.
     */
    private boolean isInitLicense = false;
    private LoginPresenter loginPresenter;
    private IOfflinefingerCallback mOfflinefingerCallback;
    private String license;
    /**
     * Set when engine construction throws; nothing in this class clears it, so detect stays
     * disabled for this instance afterwards.
     */
    private boolean initSdkError = false;
    private InitializeCallback mCallback;
    /**
     * True while a re-authorization started from the detection error path is pending; both license
     * callbacks clear it so a later error can retry once more.
     */
    private boolean isReflag = false;

    /**
     *
     *    Initialize the InHand SDK
     */
    private void initSDK(String license){
        int previewWidth = DeviceConfig.get().getPreviewWidth();
        int previewHeight = DeviceConfig.get().getPreviewHeight();
        int fds_rectify_flipped = FdsOfflineConfig.getFlipType();
        int fds_rectify_degrees = FdsOfflineConfig.getRotation();
        int fds_rejection_kptH_lower = FdsOfflineConfig.getKptHLower(); // keypoint height lower threshold
        int fds_rejection_kptH_upper = FdsOfflineConfig.getKptHUpper();
        int fds_rejection_bbox_hUpper = FdsOfflineConfig.getBboxHUpper(); // bounding box height upper threshold
        float fds_rejection_bbox_maxRatio = FdsOfflineConfig.getBboxRatio(); // bounding box ratio threshold
        int top_offset = FdsOfflineConfig.getTopOffset();
        int bottom_offset = FdsOfflineConfig.getBottomOffset();
        try{
            // The engine is built from the width and height fields with one image channel, two
            // threads, rectification, top and bottom crop, and the rejection thresholds.
            FDSParams fdsParams = new FDSParams(width, height, IMAGECHANEL);
            fdsParams.setLicense(license);
            fdsParams.setRectify(fds_rectify_flipped, fds_rectify_degrees);
            fdsParams.setCrop2(top_offset, bottom_offset);
            fdsParams.setNumThreads(2);
            fdsParams.setRejection(fds_rejection_kptH_lower, fds_rejection_kptH_upper, fds_rejection_bbox_hUpper, fds_rejection_bbox_maxRatio);
            mFdsLogic = new FDSLogic(mContext, fdsParams);
        }catch (RuntimeException e){
            initSdkError = true;
            if (mCallback != null){
                long errno = FDSLogic.getErrno();
                // The mask keeps bits 8 to 15 of errno and shifts them down to form the reported
                // code; for example, errno 0x0512 gives 5.
                mCallback.onInitFail((errno & 0xff00L) >> 8, e.getMessage());
            }
        }finally {
            // Success is reported from finally only when no exception set initSdkError, so a
            // failed build produces only onInitFail.
            if (!initSdkError && mCallback != null){
                mCallback.onInitSuccess();
            }
        }
    }
    /**
     *
     *    SDK Authorization
     */
    @Override
    public void authLicense(final String license) {
        this.license = license;
        if (loginPresenter == null){
            loginPresenter = new LoginPresenter();
        }
        // On failure isInitLicense is cleared, so the next successful authorization builds the
        // engine again.
        loginPresenter.authLicense(mContext, license, new InitializeCallback() {
            @Override
            public void onInitFail(long errno,String info) {
                isInitLicense = false;
                isReflag = false;
                if (mCallback != null) {
                    mCallback.onInitFail(errno, info);
                }
            }

            @Override
            public void onInitSuccess() {
                isReflag = false;
                if (!isInitLicense){
                    isInitLicense = true;
                    initSDK(license);
                }
            }
        });
    }

    @Override
    public synchronized void detect(byte[] frame, int previewWidth, int previewHeight) {
        // Frames are ignored until the engine exists, after a failed build, and after onDestory.
        if (mFdsLogic == null || initSdkError){
            return;
        }
        // A change in width or height triggers a resize.
        if (previewWidth != width || previewHeight != height){
            setPreviewDataSize(previewWidth, previewHeight);
        }
        Point[] rectifyP ;
        Point[] points = detect(frame);
        // At least two points are needed: index 0 feeds the success callback and index 1 feeds the
        // real-time callback.
        if (points == null || points.length < 2){
            return;
        }
        // Both coordinates of the first point must be positive; a point at (0, 120) produces no
        // callback.
        if (points[0].x > 0 && points[0].y > 0){
            // rectifyPoint maps engine coordinates back to raw frame coordinates, and the float
            // results are truncated to int for Point.
            float[] rawKpt = mFdsLogic.rectifyPoint(points[0].x, points[0].y);
            if (rawKpt == null || rawKpt.length == 0){
                return;
            }
            if (mOfflinefingerCallback != null){
                mOfflinefingerCallback.onDetectFingerSuccess(new Point((int) rawKpt[0], (int) rawKpt[1]));
            }
            // real-time fingertip
            if (mOfflinefingerCallback != null) {
                rectifyP = points;
                rawKpt = mFdsLogic.rectifyPoint(rectifyP[1].x, rectifyP[1].y);
                mOfflinefingerCallback.onDetectFingerInRealTime(new Point((int) rawKpt[0], (int) rawKpt[1]));
            }
        }
    }

    @Override
    public void init(Context context) {
        mContext = context;
        loginPresenter = new LoginPresenter();
    }

    @Override
    public synchronized void onDestory() {
        if (mFdsLogic != null){
            mFdsLogic.destruct();
            mFdsLogic = null;
        }
    }

    @Override
    public void setAuthLicenseCallback(InitializeCallback callback) {
        this.mCallback = callback;
    }

    @Override
    public void setDetectFingerCallback(IOfflinefingerCallback offlinefingerCallback) {
        this.mOfflinefingerCallback = offlinefingerCallback;
    }

    @Override
    public void setPreviewDataSize(int previewWidth, int previewHeight) {
        this.width = previewWidth;
        this.height = previewHeight;
        if (mFdsLogic != null){
            mFdsLogic.setImageSize(previewWidth, previewHeight, IMAGECHANEL);
        }
    }

    /**
     *
     * Identify fingertip interfaces
     */
    private Point[] detect(byte[] frame) {
        Point[] point = null;
        try {
            // The current verification value from LoginInfoStore is passed with every frame.
            point = mFdsLogic.detect(frame, LoginInfoStore.getVerification(), times);
        }catch (RuntimeException e){
            if (mOfflinefingerCallback != null) {
                long errno = FDSLogic.getErrno();
                long errCode = (errno & 0xff00L) >> 8;
                // re-authorize once on error code 5
                if (errCode == 5 && !isReflag){
                    isReflag = true;
                    authLicense(license);
                }
                mOfflinefingerCallback.onDetectFingerFail(errCode, e.getMessage());
            }
        }
        // Stays null when the engine throws, and the caller treats null as "no result".
        return point;
    }
}
