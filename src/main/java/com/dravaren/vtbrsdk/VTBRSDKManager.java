/*
 * Facade over four parts: a base SDK manager, a camera manager, a fingertip recognition manager
 * and an audio controller. The constructor builds them for one preview size, and init clears the
 * download directory before attaching the base manager and initializing audio and recognition.
 * initialize hands the key to the recognition manager and then to the base manager, with this
 * object as the callback; initialization results come back through onSetupParamsBeforeSuccess,
 * onInitSuccess and onInitFail. openCamera gives the recognition manager to the camera manager so
 * it receives the frames. Most remaining methods forward to one of the four parts, and exit or
 * onDestory clears the listeners and releases them.
 */
package com.dravaren.vtbrsdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.IStateDetectListenner;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraMgr;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IOCRListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.recognize.VTOfflineFingerRecognizeMgr;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.io.File;

/**
 *  Interface of the reading SDK
 */
public class VTBRSDKManager implements InitializeCallback {
    private static final String TAG = VTBRSDKManager.class.getSimpleName();
    private Context mContext;
    private VTBaseSDKManager mVTBaseSDKMgr;
    private VTOfflineFingerRecognizeMgr mVTRecognizeMgr;
    private VTCameraMgr mVTCameraMgr;
    private VTAudioCtrl mVTAudioCtrl;
    private IInitializeListener mInitializeListener;
    private IAudioStateListener mAudioStateListener;

    /**
     * The camera manager and the recognition manager get the same preview size, so frames match
     * the size the recognizer expects.
     */
    public VTBRSDKManager(@NonNull Context context, int previewWidth, int previewHeight) {
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        // Camera Operation
        mVTCameraMgr = new VTCameraMgr(previewWidth, previewHeight);
        // Identify fingertips
        mVTRecognizeMgr = new VTOfflineFingerRecognizeMgr(mContext, previewWidth, previewHeight);
        mVTAudioCtrl = VTAudioCtrl.getInstance();
        AssetsUtils.init(mContext);
    }

    public void init(){
        // clean download dir
        File file = new File(PathUtils.getDownloadDirPath(mContext));
        // Every init call starts by deleting the whole download directory under the app's path,
        // and only then attaches the base manager.
        FileUtils.deleteDir(file);
        mVTBaseSDKMgr.attach(mContext);
        VTBaseSDKManagerExt.getInstance().initialize(mContext);
        mVTAudioCtrl.init(mContext);
        mVTRecognizeMgr.init();
    }

    public void exit() {
        // release sdk
        setDownloadListener(null);
        setRecognizeListener(null);
        setAudioStateListener(null);
        setFingerDetectListener(null);
        setStateDetectListenner(null);
        mVTAudioCtrl.release();
        mVTRecognizeMgr.exit();
        BehaviorTracker.getInstance().destory();
        mVTBaseSDKMgr.detach();
    }

    public void onDestory() {
        // After exit, both book IDs are reset to -1 and the recognition manager is destroyed; the
        // manual ID reset goes to the base manager after it was detached.
        exit();
        setupBookId(-1);
        setupManualBookId(-1);
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.onDestory();
        }
    }

    public void initialize(String requestKey, IInitializeListener listener) {
        mInitializeListener = listener;
        // The key is stored on the recognition manager before the base manager starts
        // initialization, whose callbacks then reach this object.
        mVTRecognizeMgr.setLicense(requestKey);
        if (mVTBaseSDKMgr != null) {
            mVTBaseSDKMgr.initialize(requestKey, this);
        }
    }

    public boolean openCamera() {
        if (mVTCameraMgr != null) {
            // The recognition manager is passed as the frame consumer. The method returns true
            // whether or not a camera manager exists, so the result says nothing about whether the
            // camera opened.
            mVTCameraMgr.startCamera(new VTCameraCtrl(), mVTRecognizeMgr);
        }
        return true;
    }

    /**
     *
     * @param expectWidth  Preview width
     * @param expectHeight Preview height
     */
    public boolean openCamera(int expectWidth, int expectHeight) {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(new VTCameraCtrl(expectWidth, expectHeight), mVTRecognizeMgr);
        }
        return true;
    }

    /**
     * Lets the caller supply its own camera control while recognition stays wired in.
     */
    public boolean openCamera(AbstractVTCameraCtrl mVTCameraCtrl) {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(mVTCameraCtrl, mVTRecognizeMgr);
        }
        return true;
    }

    public void closeCamera() {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.closeCamera();
        }
    }

    public void startRecognize(){
        if (mVTRecognizeMgr != null){
            mVTRecognizeMgr.startRecognize();
        }
    }

    public void stopRecognize(){
        if (mVTRecognizeMgr != null){
            mVTRecognizeMgr.stopRecognize();
        }
    }

    public void reRecognize() {
        LogUtils.d(TAG, "recognize again");
        if (mVTRecognizeMgr != null){
            mVTRecognizeMgr.reRecognize();
        }
    }

    /**
     *
     *   Set up bookId
     */
    public void setupBookId(int bookId){
        // Goes to the recognition manager, while setRecognizeImplBookId and setupManualBookId go
        // to the base manager.
        mVTRecognizeMgr.setupBookId(bookId);
    }
    public void setRecognizeImplBookId(int bookId){
        mVTBaseSDKMgr.setupBookId(bookId);
    }

    public void setupManualBookId(int bookId){
        mVTBaseSDKMgr.setupManualBookId(bookId);
    }
    public void setFingerBreakAudioDelayMS(long fingerBreakAudioDelayMS) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerBreakAudioDelayMS(fingerBreakAudioDelayMS);
        }
    }

    /**
     *
     *  Register OCR listener
     */
    public void setIOCRListener(IOCRListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setIOCRListener(listener);
        }
    }

    /**
     * Setup ocr type
     */
    public void setOcrType(String ocrType) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setOcrType(ocrType);
        }
    }

    /**
     * The offsets are stored in the base manager, not in the recognition manager.
     */
    public void setupFingerPointOffset(int xOffset, int yOffset) {
        // Setting up calibration and offsetting fingertip information
        mVTBaseSDKMgr.setupFingerPointOffset(xOffset, yOffset);
    }

    public void setFingerDetectMode(int detectMode) {
        mVTRecognizeMgr.setFingerDetectMode(detectMode);
    }

    public void setFingerDetectThre(float detectThre) {
        mVTRecognizeMgr.setFingerDetectThre(detectThre);
    }

    public void updateMultiFramesFlag(boolean isSync) {
        mVTRecognizeMgr.updateMultiFramesFlag(isSync);
    }

    public void pauseAllAudio(){
        mVTAudioCtrl.pauseAllAudios();
    }
    public void resumeAllAudio(){
        mVTAudioCtrl.resumeAllAudios();
    }
    public void preAllAudio(){mVTAudioCtrl.preAllAudio();}
    public void nextAllAudio(){mVTAudioCtrl.nextAllAudio();}
    //release audio data
    public void releasePageAudio() {
        mVTAudioCtrl.releasePageAudio();
    }
    //Stop all audio
    public void stopAllAudio(){
        mVTAudioCtrl.stopAllAudios();
    }


    public void setRecognizeListener(IRecognizeListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setRecognizeListener(listener);
        }
    }

    public void setDownloadListener(IDownloadListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setDownloadListener(listener);
        }
    }

    public void setStateDetectListenner(IStateDetectListenner listenner) {
        if (mVTBaseSDKMgr != null) {
            mVTBaseSDKMgr.setStateDetectCallback(listenner);
        }
    }

    public void setFingerDetectListener(IFingerDetectListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerDetectListener(listener);
        }
    }

    public void setAudioStateListener(IAudioStateListener listener) {
        // Passing null unregisters the listener stored by the previous call, so the field must
        // always hold the last registered listener.
        if (listener != null) {
            mVTAudioCtrl.registerAudioStateListener(listener);
        } else {
            mVTAudioCtrl.unRegisterAudioStateListener(mAudioStateListener);
        }
        mAudioStateListener = listener;
    }

    @Nullable
    public String getReadRecordUrl() {
        return mVTBaseSDKMgr.getReadRecordQRUrl();
    }

    @Nullable
    public String getDeviceID() {
        return mVTBaseSDKMgr.getDeviceID();
    }

    @Nullable
    public String getOpenID() {
        return mVTBaseSDKMgr.getOpenID();
    }

    @Nullable
    public String getQrCode() {
        return mVTBaseSDKMgr.getQrCode();
    }

    /**
     * Initialization failures from the base manager are passed on unchanged when a listener is
     * set.
     */
    @Override
    public void onInitFail(int errno, String info) {
        if (mInitializeListener != null) {
            mInitializeListener.onInitFail(errno, info);
        }
    }

    @Override
    public void onInitSuccess() {
        // The OCR parameters and the offline engine are set up before the caller's listener hears
        // about success, so recognition is ready when onInitSuccess arrives.
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.initOcrParams();
            mVTRecognizeMgr.initOfflineSDK();
        }
        if (mInitializeListener != null) {
            mInitializeListener.onInitSuccess();
        }
    }

    @Override
    public boolean onSetupParamsBeforeSuccess() {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setUpParams();
        }
        return true;
    }

    /**
     *
     *       Download Picture Resources
     */
    public void downloadBookRes(String resMd5) {
        // The download is delegated to the recognition manager, which reports its progress to the
        // listener set by setDownloadListener.
        mVTRecognizeMgr.downloadBookRes(resMd5);
    }

    /**
     *
     *    Check if picture resource files exist offline
     *
     * @param bookId Book ID
     * @return true: exist locally, false: not exist locally
     */
    public boolean checkBookResExists(int bookId) {
        // Only checks local files through the recognition manager; it does not start a download.
        return mVTRecognizeMgr.checkBookResExists(bookId);
    }

    /**
     *
     *         Play the corresponding page
     *
     * @param bookId Book ID
     * @param pageId Page ID
     * @param pageType Page type
     * @return true: Operation initiation succeeded,  false: operation initiation failed
     */
    public boolean playPageAudio(int bookId, int pageId, int pageType) {
        // Returns the recognition manager's answer about whether playback could be started.
        return mVTRecognizeMgr.playPageAudio(bookId, pageId, pageType);
    }

    /**
     *
     *    Set up repository id
     * @param repoId
     */
    public void setRepoId(int repoId){
        // The repository ID is stored in the base manager only.
        mVTBaseSDKMgr.setRepoId(repoId);
    }
}
