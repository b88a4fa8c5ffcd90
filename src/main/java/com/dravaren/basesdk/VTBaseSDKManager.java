/*
 * Process-wide singleton in front of one LoginManager and one RecognizeControllerImpl. Call attach
 * before initialize: initialize passes the stored context to the login, and getDeviceID returns
 * null without it. initialize wraps the caller's callback so that a successful login runs the
 * caller's parameter hook, then service setup, then detector setup, and only then reports success.
 * Most other methods forward to the controller, and the ID getters read LoginInfoStore. detach
 * releases the controller first and the login manager second.
 */
package com.dravaren.basesdk;

import android.content.Context;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.IStateDetectListenner;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.login.LoginManager;
import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.recognize.RecognizeControllerImpl;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.CardInfoCallback;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.utils.DeviceUtils;

import io.reactivex.annotations.Nullable;

/**
 * 基础SDK管理: owns the licence login (LoginManager) and the frame recognition
 * (RecognizeControllerImpl). Recognition services are set up only after a successful login.
 */
public class VTBaseSDKManager {
    /**
     * Created eagerly. Because it is never replaced, the same login manager and controller are
     * reused after detach.
     */
    private static final VTBaseSDKManager INSTANCE = new VTBaseSDKManager();

    private Context mContext;
    private final LoginManager mLoginManager = new LoginManager();
    private final RecognizeControllerImpl mRecognizeController = new RecognizeControllerImpl();

    public static VTBaseSDKManager getInstance() {
        return INSTANCE;
    }

    private VTBaseSDKManager() {
    }

    public void attach(Context context) {
        // Only the application context is kept, so an activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    public void detach() {
        // The recognition controller is released before the login manager.
        mRecognizeController.release();
        mLoginManager.release();
    }

    /**
     * Logs in with the licence. On success the caller's onSetupParamsBeforeSuccess runs first,
     * then the recognition services and the detector are set up, then onInitSuccess.
     */
    public void initialize(String authCode, final InitializeCallback callback) {
        // If attach has not run, mContext is still null here and is passed on as null.
        mLoginManager.initialize(mContext, authCode, new InitializeCallback() {
            @Override
            public void onInitSuccess() {
                // Runs before the services are built, so parameters set in the hook are in place
                // for them. Setup continues whatever the hook returns.
                callback.onSetupParamsBeforeSuccess();
                mRecognizeController.initServices();
                // The detector is set up after the services, and onInitSuccess comes only after
                // both.
                mRecognizeController.initDetector();
                callback.onInitSuccess();
            }

            @Override
            public void onInitFail(int errCode, String errMsg) {
                callback.onInitFail(errCode, errMsg);
            }

            @Override
            public boolean onSetupParamsBeforeSuccess() {
                // LoginManager's own calls to the hook reach the caller, and the caller's result
                // is returned to LoginManager.
                return callback.onSetupParamsBeforeSuccess();
            }
        });
    }

    public void recognizeFrame(byte[] data) {
        mRecognizeController.detectFrame(data);
    }

    public void reRecognize() {
        mRecognizeController.resetDetector();
    }

    public void setupBookId(int bookId) {
        mRecognizeController.setBookId(bookId);
    }

    public void setupManualBookId(int bookId) {
        mRecognizeController.selectBook(bookId);
    }

    public void setRepoId(int repoId) {
        mRecognizeController.setRepoId(repoId);
    }

    public void setupFingerPointOffset(int offsetX, int offsetY) {
        mRecognizeController.setOffset(offsetX, offsetY);
    }

    public void setStateDetectCallback(IStateDetectListenner listener) {
        mRecognizeController.setStateListener(listener);
    }

    public void setBrsRecognizeCallback(BrsRecognizeCallback callback) {
        mRecognizeController.setBrsCallback(callback);
    }

    public void setFingerDetectCallback(FingerDetectCallback callback) {
        mRecognizeController.setFingerCallback(callback);
    }

    public void getBookInfo(String securityId, BookInfoCallback callback) {
        mRecognizeController.getBookInfo(securityId, callback);
    }

    public void getCardInfo(String cardId, int isLibId, CardInfoCallback callback) {
        mRecognizeController.getCardInfo(cardId, isLibId, callback);
    }

    public int[] getAvailableFDFrameIndexes(float[][] locData, int[] locFrameIndexes, float x, float y) {
        return mRecognizeController.getAvailableFDFrameIndexes(locData, locFrameIndexes, x, y);
    }

    public HitResult getAvailableFDHitResult(float x, float y, int mode, float thre, boolean multiFrames) {
        return mRecognizeController.getAvailableFDHitResult(x, y, mode, thre, multiFrames);
    }

    public void setLocHotSpot(float[][] locData, int[] locFrameIndexes) {
        mRecognizeController.setLocHotSpot(locData, locFrameIndexes);
    }

    @Nullable
    public String getDeviceID() {
        // Null until attach has stored a context.
        if (mContext == null) return null;
        return DeviceUtils.getDeviceId(mContext);
    }

    @Nullable
    public String getOpenID() {
        // Read from LoginInfoStore on each call and may be null.
        return LoginInfoStore.getOpenId();
    }

    @Nullable
    public String getQrCode() {
        return LoginInfoStore.getQrCode();
    }

    /**
     * 阅读记录地址: the picture-book address of the edge config.
     */
    @Nullable
    public String getReadRecordQRUrl() {
        // Returns the stored picture-book URL, which may be null.
        return LoginInfoStore.getHuibenUrl();
    }
}
