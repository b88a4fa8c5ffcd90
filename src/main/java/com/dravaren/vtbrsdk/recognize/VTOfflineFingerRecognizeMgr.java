/*
 * Feeds camera preview frames through preprocessing, the base recognizer and, when the login is
 * offline and a license has been accepted, an offline fingertip detector whose hits are mapped by
 * the location service and reported upward. The constructor fetches the state-detection and
 * location services. setUpParams must run before frames are useful, since onPreview drops frames
 * until size is set. initOfflineSDK creates the detector, registers the license and detection
 * callbacks, and submits the stored license. The license callback toggles isOfflineSuccess, which
 * gates both detection and point mapping.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.Log;

import cn.dravaren.fdslite.Point;

import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.offlinefinger.login.callback.InitializeCallback;
import com.dravaren.service.IOfflinefingerService;
import com.dravaren.service.impl.OfflinefingerMgr;
import com.dravaren.service.listener.IOfflinefingerCallback;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

import java.util.concurrent.ExecutorService;

public class VTOfflineFingerRecognizeMgr extends VTRecognizeMgr implements AbstractVTCameraCtrl.ICameraPreviewCallback {
    private final static String TAG = "VTOfflineFingerRecogniz";

    private Context mContext;
    private IAlgLocNativeService mLocNativeService;
    private IAlgStateDetectService iAlgStateDetectService;
    private ExecutorService offlineFingerService;
    private IOfflinefingerService mIOfflinefingerService;

    private PreviewDataPresenter mPreviewDataPresenter;
    private byte[] dst;
    /**
     * Set only by the license callback; detection in onPreview and point mapping stay off until
     * onInitSuccess fires.
     */
    private boolean isOfflineSuccess = false;

    /**
     * Makes setUpParams run once per instance; nothing in this class resets it.
     */
    private boolean isInitFlag = false;

    /**
     * Stored by setLicense and submitted by initOfflineSDK, so setLicense should come first unless
     * authLicense is called directly.
     */
    private String license = "";

    public VTOfflineFingerRecognizeMgr(Context context,int surfaceWidth, int surfaceHeight) {
        super(context);
        mContext = context;
        mLocNativeService = VTServiceManager.getService(IAlgLocNativeService.class);
        iAlgStateDetectService = VTServiceManager.getService(IAlgStateDetectService.class);
        mPreviewDataPresenter = new PreviewDataPresenter(surfaceWidth, surfaceHeight);
    }

    /**
     * 离线指读
     */
    public void initOfflineSDK() {
        boolean isFingerReadOffline = LoginInfoStore.isOffline();

        // The detector is created only once and only in offline mode; later calls reuse it and
        // just resubmit the license.
        if (mIOfflinefingerService == null && isFingerReadOffline) {
            mIOfflinefingerService = new OfflinefingerMgr();
            mIOfflinefingerService.init(mContext);
            // 设置授权回调
            mIOfflinefingerService.setAuthLicenseCallback(mInitializeCallback);
            // 设置指尖检测回调
            mIOfflinefingerService.setDetectFingerCallback(mIOfflinefingerCallback);
        }

        if (iAlgStateDetectService != null) {
            // The offline flag is passed on every call, even when the detector already exists.
            iAlgStateDetectService.updateOfflineFingerFlag(isFingerReadOffline);
        }

        // Does nothing when no detector exists, as when the login is not offline.
        authLicense(license);
    }

    /**
     * 设置证书
     *
     * @param license 证书
     */
    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * 授权离线指读证书
     *
     * @param license 证书
     */
    public void authLicense(String license) {
        if (mIOfflinefingerService != null) {
            mIOfflinefingerService.authLicense(license);
        }
    }


    public void setUpParams() {
        if (isInitFlag)
            return;
        isInitFlag = true;
        // 初始化图像预处理的图像宽高参数
        size = this.mPreviewDataPresenter.init();
        LogUtils.d(TAG, "setupParams    width = " + size[0] + "  height = " + size[1]);
        // 初始化状态检测参数，包括手指阅读和边缘阅读
        if (iAlgStateDetectService != null) {
            // The detection region is the whole frame, from (0, 0) to (width, height); boolean
            // settings are passed as 1 or 0.
            iAlgStateDetectService.initParams(size[0], size[1], 0, 0, size[0], size[1],
                    LoginInfoStore.isFingerReadEnable() ? 1 : 0,
                    DeviceConfig.get().isHandleEdge() ? 1 : 0,
                    DeviceConfig.get().isProposeHand() ? 1 : 0,
                    DeviceConfig.get().getFingerDelay(),
                    DeviceConfig.get().getFrontGap(),
                    DeviceConfig.get().getCoverGap(),
                    DeviceConfig.get().getUploadGap());
        }

        // 初始化定位的参数
        if (mLocNativeService != null) {
            mLocNativeService.initParams(DeviceConfig.get().getCloudParams(),
                    DeviceConfig.get().getNormalImageParams(),
                    DeviceConfig.get().getHighImageParams(), size[0], size[1]);
        }

    }
    @Override
    public void onPreview(byte[] data) {
        // Frames that arrive before setUpParams has filled size are dropped.
        if (mPreviewDataPresenter == null || size == null) return;
        // 图像预处理
        dst = mPreviewDataPresenter.previewData(data);
        // The raw frame is kept, while the base class and the detector receive the preprocessed
        // copy.
        previewFrame = data;

        super.onPreview(dst);

        if ( mIOfflinefingerService != null && isOfflineSuccess) {
            this.mIOfflinefingerService.detect(dst, size[0], size[1]);
        }
    }

    @Override
    public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brsBean, long costTime, long frameId) {
        super.onBrsRecognizeSuccess(brsBean, costTime, frameId);
    }
    @Override
    public void exit() {
        super.exit();
    }

    public void onDestory() {
        if (offlineFingerService != null) {
            offlineFingerService.shutdown();
            offlineFingerService = null;
        }


        // Callbacks are cleared before the reference is dropped; a later initOfflineSDK in offline
        // mode would create a fresh detector.
        if (mIOfflinefingerService != null) {
            // 取消指尖检测回调
            mIOfflinefingerService.setDetectFingerCallback(null);
            // 取消授权回调
            mIOfflinefingerService.setAuthLicenseCallback(null);
            mIOfflinefingerService = null;
        }

    }



    /**
     * 授权回调
     */
    private InitializeCallback mInitializeCallback = new InitializeCallback() {

        @Override
        public void onInitFail(long code, String errorMsg) {
                // Failure also clears the flag, so a rejected re-authorization stops detection in
                // onPreview.
                isOfflineSuccess = false;
                Log.e(TAG, "offlineFingerInitFail");

        }

        @Override
        public void onInitSuccess() {
            isOfflineSuccess = true;
        }

    };

    private IOfflinefingerCallback mIOfflinefingerCallback = new IOfflinefingerCallback() {
        @Override
        public void onDetectFingerSuccess(Point point) {
            // Points touching either axis, such as (0, 15), are ignored.
            if (point.x > 0 && point.y > 0) {
                if (mLocNativeService != null && isOfflineSuccess) {
                    Log.e(TAG, "point x=" + point.x + " y=" + point.y);
                    // One source point goes in, and the mapped array is passed with the source to
                    // onFingerDetectSuccess.
                    Point2f[] src = new Point2f[1];
                    src[0] = new Point2f(point.x, point.y);
                    Point2f[] dst = mLocNativeService.locPoint(src);

                    onFingerDetectSuccess(src, dst);
                }
            }
        }

        @Override
        public void onDetectFingerFail(long code, String errorMsg) {
            // The long error code is narrowed to int for the base handler.
            onFingerDetectFail((int) code, errorMsg);
        }

        @Override
        public void onDetectFingerInRealTime(Point point) {

        }
    };
}
