/*
 * Recognition pipeline that turns camera preview frames into book or card page results and then
 * plays page audio or finger-point audio. Preview bytes go to the shared VTBaseSDKManager while
 * canRecognize is set. That manager calls back here with recognition and finger results. Each
 * result is compared with the remembered entity id and page id to choose a new-book, new-page or
 * same-page path, and a lazily built presenter fetches entity info and plays audio. Entity info
 * decides whether resources must be downloaded, and download events flow back through
 * mDownloadCallback. An optional OCR service object, reached by reflection, can take over finger
 * audio.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.IOCRCallback;
import com.dravaren.basesdk.api.mode.VTBRBookDataModel;
import com.dravaren.basesdk.api.mode.VTOcrResult;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.service.base.book.FramesBean;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.CardInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.basesdk.utils.HookHelper;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IOCRListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.BookExtraData;
import com.dravaren.vtbrsdk.model.OcrResult;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.DelayUtils;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.utils.PathUtils;
import com.dravaren.vtbrsdk.utils.StorageUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Registers itself with VTBaseSDKManager as recognize and finger callback in startRecognize; it
 * handles the info callbacks, and its own download callback is passed to RealVTDownload in the
 * constructor.
 */
public class VTRecognizeMgr implements AbstractVTCameraCtrl.ICameraPreviewCallback, BrsRecognizeCallback,
        FingerDetectCallback, BookInfoCallback, CardInfoCallback {

    private static final String TAG = VTRecognizeMgr.class.getSimpleName();
    private VTBaseSDKManager mVTBaseSDKMgr;
    private Context mContext;
    /**
     * Guards only the new-book/new-page decision and the following id update in
     * onBrsRecognizeSuccess; the intercepted branch and other writers of mCurId and mCurPageId do
     * not take it.
     */
    private final Object lock = new Object();
    private VTDownloadMgr mVTDownloadMgr;
    private IRecognizeListener mRecognizeListener;
    private IDownloadListener mDownloadListener;
    private IFingerDetectListener mFingerDetectListener;
    @Nullable
    private BookExtraData mCurBookExtraData;
    private CardReadingAudioWrapper mCardAudioHelper;
    private BookReadingAudioWrapper mReadingAudioHelper;

    private FingerDataHelper mFingerDataHelper;
    private ThirdPartyAudioHelper mThirdPartyAudioHelper;
    private DelayUtils mDelayUtil;
    /**
     * Master gate checked by preview, recognition, info and download callbacks; only
     * startRecognize sets it true, while the constructor, stopRecognize and exit clear it.
     */
    private boolean canRecognize;
    /**
     * True from the download's file-size event until an error, unzip completion or unzip error;
     * start and stop also reset it. While true, finger audio is not played.
     */
    private boolean mIsDownloading;
    /**
     * -1 means no current page, so the next recognized page always counts as new.
     */
    private int mCurPageId;
    private int mCurPageType;
    /**
     * Entity id from the presenter's getID, or set directly by setupBookId; isNewBook and
     * isForeground compare against it.
     */
    private int mCurId;
    private HookHelper mOcrHook;
    /**
     * Once the OCR service object exists, this flag moves finger audio from onFingerDetectSuccess
     * to the OCR success callback.
     */
    private boolean isSupportOcr = false;
    private IOCRListener mIOCRListener;
    private BaseRecognizePresenter baseRecognizePresenter;
    /**
     * Last relative finger point, kept so an OCR success without a frame can redo the hit test at
     * the same spot.
     */
    private float fingerX;
    private float fingerY;
    /**
     * Image bytes and the first two entries of size are passed unchanged to the OCR service's
     * ocrRecognize call.
     */
    byte[] previewFrame;
    protected int[] size;
    /**
     * Handed to the OCR service object through setIocrCallback in setIOCRListener; only the OCR
     * success and error methods do work.
     */
    private IOCRCallback mIOCRCallback = new IOCRCallback() {
        // Copies the result into an OcrResult for the app listener, then, in book mode with OCR
        // active, plays finger audio for the recognized frame or for frames hit at the saved
        // finger point.
        @Override
        public void onOCRSuccess(VTOcrResult data, byte[] trackedArray, int startX, int startY) {
            if (mIOCRListener != null) {
                OcrResult ocrResult = new OcrResult();
                ocrResult.setFramesBean(data.getFramesBean());
                ocrResult.setRects(data.getRects());
                ocrResult.setText(data.getText());
                ocrResult.setTextId(data.getTextId());
                mIOCRListener.onOCRSuccess(ocrResult, trackedArray, startX, startY);
            }

            // The app listener is notified even without OCR support; audio is played only when the
            // OCR object was built.
            if (!isSupportOcr) {
                return;
            }
            if (VTBaseConfigure.isCardRecognize()) {
                // card recognition plays no finger audio here
            } else {
                // No frame came back from OCR, so fall back to the frames on the current page
                // under the last finger point.
                if (data.getFramesBean() == null) {
                    FramesBean[] hitFrames = mFingerDataHelper.getHitFrames(fingerX, fingerY, mCurPageId);
                    getBaseRecognizePresenter().playFingerAudio(mCurId, hitFrames);
                } else {
                    LogUtils.d(TAG, "FrameId:" + data.getFramesBean().getFrameId() + " text : " + data.getText());

                    // playFingerAudio takes an array, so the single OCR frame is wrapped in a
                    // one-element array.
                    FramesBean[] fr = {data.getFramesBean()};
                    getBaseRecognizePresenter().playFingerAudio(mCurId, fr);
                }
            }
        }

        @Override
        public void onOCRError(String errorMsg) {
            if (mIOCRListener != null) {
                mIOCRListener.onOCRError(errorMsg);
            }
        }


        @Override
        public void onBookRecognize(VTBRBookDataModel bookDataModel) {

        }

        @Override
        public void onBookRecognizeFail(int errorCode, String errorMsg) {

        }

        // Book and finger methods of this callback do nothing here; onFingerSuccess always reports
        // false.
        @Override
        public boolean onFingerSuccess(Point2f[] point2fs, Point2f[] point2fs1) {
            return false;
        }

        @Override
        public void onFingerError(int errorCode, String errorMsg) {

        }
    };

    /**
     * Compared with the page type of a recognition result; of these three, handleNewPage checks
     * only PAGE_TYPE_FENGMIAN.
     */
    public static final int PAGE_TYPE_FENGMIAN = 1;
    public static final int PAGE_TYPE_ZHENGWEN = 5;
    public static final int PAGE_TYPE_FENGDI = 8;

    /**
     * Field initializers run before this body, so mDownloadCallback is already set when
     * RealVTDownload receives it. Recognition stays disabled until startRecognize.
     */
    public VTRecognizeMgr(Context context) {
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        RealVTDownload mRealVTDownload = new RealVTDownload(context, mDownloadCallback);
        mVTDownloadMgr = new VTDownloadMgr(mRealVTDownload);
        mFingerDataHelper = new FingerDataHelper();
        mThirdPartyAudioHelper = new ThirdPartyAudioHelper();
        mDelayUtil = new DelayUtils();
        canRecognize = false;
        mIsDownloading = false;
        mCurPageId = -1;
        mCurId = -1;
    }

    public void init() {
    }

    /**
     * Resets ids and the OCR flag so initOcrParams can build the OCR object again; callbacks stay
     * registered and downloads keep running, which only stopRecognize changes.
     */
    public void exit() {
        canRecognize = false;
        mCurPageId = -1;
        mCurId = -1;
        isSupportOcr = false;
    }

    /**
     * Callbacks are registered before the gate opens, pending downloads are cancelled, and
     * reRecognize clears the page id so the first result after start is handled as a new page.
     */
    public void startRecognize() {
        mVTBaseSDKMgr.setBrsRecognizeCallback(this);
        mVTBaseSDKMgr.setFingerDetectCallback(this);
        canRecognize = true;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);
        reRecognize();
    }

    /**
     * With callbacks detached and the gate closed, late results and download events are dropped by
     * the canRecognize checks.
     */
    public void stopRecognize() {
        mVTBaseSDKMgr.setBrsRecognizeCallback(null);
        mVTBaseSDKMgr.setFingerDetectCallback(null);
        canRecognize = false;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);

    }

    public void initOcrParams() {
        String ocrType = LoginInfoStore.getOcrType(0);
        // Runs only while isSupportOcr is false, and exit clears it. The flag turns true only when
        // the OCR service object was built, since that flag alone stops the normal finger audio.
        if (!TextUtils.isEmpty(ocrType) && !isSupportOcr) {
            // Wraps the named OCR class through HookHelper and constructs it with the context; a
            // null object leaves isSupportOcr false, and setOcrType then does nothing.
            mOcrHook = new HookHelper("com.wxb.OcrService");
            mOcrHook.customConstruct(mContext);
            if (mOcrHook.getObject() != null) {
                Method initOcrParam = mOcrHook.getMethod("initOcrParam");
                mOcrHook.invoke(initOcrParam);
                isSupportOcr = true;
            }

            setOcrType(ocrType);
        }
    }

    /**
     * The listener is stored only if the OCR object exists, so call this after initOcrParams or
     * the listener is dropped.
     */
    public void setIOCRListener(IOCRListener iocrListener) {
        if (mOcrHook != null) {
            if (mOcrHook.getObject() != null) {
                mIOCRListener = iocrListener;
                Method mMethod = mOcrHook.getMethod("setIocrCallback", IOCRCallback.class);
                mOcrHook.invoke(mMethod, mIOCRCallback);
            }
        }
    }

    public void setOcrType(String ocrtype) {
        if (mOcrHook != null) {
            if (mOcrHook.getObject() != null) {
                // The method is looked up by the runtime class of ocrtype, so ocrtype must not be
                // null.
                Method mMethodOcrType = mOcrHook.getMethod("setOcrType", ocrtype.getClass());
                mOcrHook.invoke(mMethodOcrType, ocrtype);
            }
        }
    }


    /**
     * Recreated on demand because onBrsRecognizeSuccess also calls refreshTimeStamp on this same
     * object.
     */
    public void setFingerBreakAudioDelayMS(long ms) {
        if (mDelayUtil == null) {
            mDelayUtil = new DelayUtils();
        }
        mDelayUtil.setCustomBreakAudioTime(ms);
    }

    /**
     * Clearing the page id forces the next result down the new-page path even when the camera
     * still shows the same page, so its audio is handled again.
     */
    public void reRecognize() {
        if (mCurPageId != -1) {
            mCurPageId = -1;
        }
        mVTBaseSDKMgr.reRecognize();
    }

    public void setupBookId(int id) {
        // With mCurId preset, a first result carrying the same entity id takes the new-page path
        // instead of the new-book path.
        mCurId = id;
        mVTBaseSDKMgr.setupBookId(id);
    }

    public void setFingerDetectMode(int mode) {
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }
        // Settings on the finger helper reach the presenter, because getBaseRecognizePresenter
        // registers this same helper instance.
        mFingerDataHelper.setDetectMode(mode);
    }

    public void setFingerDetectThre(float threValue) {
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }
        mFingerDataHelper.setThre(threValue);
    }

    public void updateMultiFramesFlag(boolean bMultiFrames) {
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }

        mFingerDataHelper.setMultiFramesFlag(bMultiFrames);
    }

    private boolean isCanRecognize() {
        return canRecognize;
    }

    public void setRecognizeListener(IRecognizeListener recognizeListener) {
        // The presenter copies this listener only when it is first built, so set the listener
        // before anything calls getBaseRecognizePresenter.
        mRecognizeListener = recognizeListener;
        mThirdPartyAudioHelper.setIRecognizeListener(recognizeListener);
    }

    public void setDownloadListener(IDownloadListener downloadListener) {
        mDownloadListener = downloadListener;
    }

    public void setFingerDetectListener(IFingerDetectListener fingerDetectListener) {
        mFingerDetectListener = fingerDetectListener;
    }

    @Override
    public void onPreview(byte[] data) {
        if (!canRecognize) {
            return;
        }
        // Frames are ignored while recognition is off, so the SDK receives no work between stop
        // and start.
        mVTBaseSDKMgr.recognizeFrame(data);
    }

    /**
     * Empty data is dropped; a result without a page reports only the timings; a full result fills
     * the model, lets the listener intercept, and otherwise picks a book or page path.
     */
    @Override
    public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean data, long recognizeElapsedTime, long elapsedTime) {
        if (!canRecognize) {
            return;
        }
        final VTBRBookDataModel bookDataModel = new VTBRBookDataModel();
        bookDataModel.recognizeElapsedTime = recognizeElapsedTime;
        bookDataModel.elapsedTime = elapsedTime;

        // Data without a page still notifies the listener, but the model carries only the two
        // elapsed times.
        if (data.getData() != null && data.getData().getPage() == null) {
            if (mRecognizeListener != null) {
                mRecognizeListener.onRecognizeSuccess(bookDataModel);
            }
            return;
        }

        // Null data returns without telling the listener anything.
        if (data.getData() == null) {
            return;
        }
        int pageId, pageType;

        pageId = data.getData().getPage().getPageId();
        pageType = data.getData().getPage().getType();

        bookDataModel.bookId = data.getData().getPage().getBookId();
        bookDataModel.pageId = pageId;
        bookDataModel.pageType = pageType;
        bookDataModel.pagination = data.getData().getPage().getPagination();
        bookDataModel.physicalIndex = data.getData().getPage().getPhysicalIndex();
        bookDataModel.videoText = data.getData().getPage().getVideoText();
        bookDataModel.extraData = data.getData().getPage().getExtraData();
        bookDataModel.similarBooks = data.getData().getSimilarBooks();
        bookDataModel.bookInfo = data.getData().getBook();
        bookDataModel.groupId = data.getData().getBaseBookId();

        boolean isIntercepted = false;
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onRecognizeSuccess(bookDataModel);
        }
        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);

        // New-book detection compares this presenter-derived id, not bookDataModel.bookId, with
        // mCurId.
        int entityId = getBaseRecognizePresenter().getID(data.getData());
        LogUtils.d(TAG, "entityId = " + entityId);

        // When the app takes over, nothing is played, but ids are still updated so later finger
        // hits use this page; a new page still gets the same getHitFrames call handleNewPage
        // makes.
        if (isIntercepted) {
            if (mFingerDataHelper != null) {
                if (isNewPage(pageId)) {
                    mFingerDataHelper.getHitFrames(pageId);
                }
            }

            mCurId = entityId;
            mCurPageId = pageId;
            mCurPageType = pageType;
            return;
        }
        synchronized (lock) {
            // Example: with mCurId 12 and mCurPageId 3, entity 12 page 4 takes the new-page path,
            // entity 15 takes the new-book path whatever its page, and 12/3 only logs.
            if (isNewBook(entityId)) {

                mDelayUtil.refreshTimeStamp();
                handleNewBook(data.getData());
            } else if (isNewPage(pageId)) {
                mDelayUtil.refreshTimeStamp();
                handleNewPage(data.getData().getBook(), data.getData().getPage());
            } else {
                LogUtils.i(TAG, "same page");
            }

            // Ids change only after handling, so handleNewBook and handleNewPage still see the
            // previous mCurId and mCurPageId.
            mCurId = entityId;
            mCurPageId = pageId;
            mCurPageType = pageType;
        }
    }

    public BaseRecognizePresenter getBaseRecognizePresenter() {
        // Built once, and the card or book presenter is chosen by VTBaseConfigure at the first
        // call; later mode changes do not replace it.
        if (baseRecognizePresenter == null) {
            if (VTBaseConfigure.isCardRecognize()) {
                baseRecognizePresenter = new CardRecognizePresenter(mContext);
            } else {
                baseRecognizePresenter = new BookRecognizePresenter(mContext);
            }

            baseRecognizePresenter.registerFingerDataHelp(mFingerDataHelper);
            baseRecognizePresenter.setmRecognizeListener(mRecognizeListener);
            baseRecognizePresenter.setiCheckDownloadInfo(iCheckDownloadInfo);
        }
        return baseRecognizePresenter;
    }

    @Override
    public void onBrsRecognizeFail(int errorCode, String errorMsg) {
        // The code filter affects only logging, which runs even while disabled; the listener still
        // receives that code when recognition is on.
        if (errorCode != 10007) { //过滤打印
            LogUtils.d(TAG, "code=" + errorCode + ", msg=" + errorMsg);
        }
        if (!canRecognize) {
            return;
        }
        if (mRecognizeListener != null) {
            mRecognizeListener.onRecognizeFail(errorCode, errorMsg);
        }
    }

    /**
     * 判断一次获取的id是否为新书
     */
    private boolean isNewBook(int id) {
        // mCurId starts at -1, so the first result counts as a new book unless its id is -1.
        return mCurId != id;
    }

    /**
     * 判断一次获取的pageId是否为新页
     */
    private boolean isNewPage(int pageId) {
        return mCurPageId != pageId;
    }

    /**
     * 处理新书籍
     */
    private void handleNewBook(RecognizeEntity.BrsBean.DataBean data) {
        // After tracking, the third-party helper may consume the page; play mode 2 loads online
        // finger data and plays right away, other modes fetch entity info first.
        if (!canRecognize) {
            return;
        }
        BehaviorTracker.getInstance().track(data.getPage().getBookId(), data.getPage().getPageId(), data.getPage().getType(), 0);
        if (mThirdPartyAudioHelper.resolveThirdPartyAudio(data.getBook(), data.getPage())) {
            return;
        }
        if (PlayMode.getPlayMode() == 2) {
            mFingerDataHelper.loadOnlineFingerData(data.getBook(), data.getPage().getPageId());
            // getID(data) is used because mCurId still holds the previous book at this point.
            getBaseRecognizePresenter().playReadingAudio(getBaseRecognizePresenter().getID(data), data.getPage());
        } else {
            getBaseRecognizePresenter().getEntityInfo(data.getBook(), data.getPage());
        }
    }

    /**
     * 处理新页
     */
    private void handleNewPage(RecognizeEntity.BrsBean.DataBean.BookBean bookData, RecognizeEntity.BrsBean.DataBean.PageBean pageData) {
        // Cover pages with book data in book mode either load online finger data before playing
        // (mode 2) or fetch entity info by security id and return without playing; every other
        // case plays the page and prepares its frames.
        if (!canRecognize) {
            return;
        }
        BehaviorTracker.getInstance().track(pageData.getBookId(), pageData.getPageId(), pageData.getType(), 0);
        if (mThirdPartyAudioHelper.resolveThirdPartyAudio(bookData, pageData)) {
            return;
        }
        if (pageData.getType() == PAGE_TYPE_FENGMIAN) {
            if (bookData != null) {
                if (PlayMode.getPlayMode() == 2) {
                    if (!VTBaseConfigure.isCardRecognize())
                        mFingerDataHelper.loadOnlineFingerData(bookData, pageData.getPageId());
                } else {
                    if (!VTBaseConfigure.isCardRecognize()) {
                        getBaseRecognizePresenter().getEntityInfo(bookData.getSecurityId());
                        return;
                    }
                }
            }
        }
        getBaseRecognizePresenter().playReadingAudio(mCurId, pageData);

        mFingerDataHelper.getHitFrames(pageData.getPageId());
    }

    @Override
    public void onFingerDetectSuccess(Point2f[] absolutePoints, Point2f[] relativePoints) {


        if (relativePoints == null || relativePoints.length == 0) {
            return;
        }
        // Logs the first absolute point without a null check; only relativePoints is checked for
        // null or empty above.
        LogUtils.i(TAG, "absolutePoints[0]=" + absolutePoints[0]);
        LogUtils.i(TAG, "relativePoints[0]=" + relativePoints[0]);
        FramesBean[] hitFrames = null;
        // Only the first relative point is used for the hit test and saved for the OCR fallback.
        fingerX = relativePoints[0].x;
        fingerY = relativePoints[0].y;
        hitFrames = mFingerDataHelper.getHitFrames(relativePoints[0].x, relativePoints[0].y, mCurPageId);
        boolean isIntercepted = false;
        if (mFingerDetectListener != null) {
            if (hitFrames == null) {
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(absolutePoints, relativePoints, null, null);
            } else {
                // Parallel arrays: element i comes from hitFrames[i], so frames with indices 4 and
                // 7 give arrIndex {4, 7}. With no hit, the listener receives nulls.
                int[] arrIndex = new int[hitFrames.length];
                String[] arrExtraData = new String[hitFrames.length];
                for (int i = 0; i < hitFrames.length; i++) {
                    arrIndex[i] = hitFrames[i].getIndex();
                    arrExtraData[i] = hitFrames[i].getExtraData();
                }
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(absolutePoints, relativePoints, arrIndex, arrExtraData);
            }
        }

        // OCR runs before the interception check, so it happens even when the app intercepts; the
        // current page's frames are set on the service, then ocrRecognize gets the preview frame,
        // points, page id and hit frames.
        if (mOcrHook != null) {
            if (mOcrHook.getObject() != null) {
                if (isSupportOcr) {
                    mFingerDataHelper.getFrames(mCurPageId);
                    Method mMethodSetFrames = mOcrHook.getMethod("setFramesBeans", List.class);
                    mOcrHook.invoke(mMethodSetFrames, mFingerDataHelper.getFrames(mCurPageId));
                    Method mMethodocrRecognize = mOcrHook.getMethod("ocrRecognize", byte[].class, int.class, int.class, Point2f[].class, int.class, FramesBean[].class);
                    mOcrHook.invoke(mMethodocrRecognize, previewFrame, size[0], size[1], absolutePoints, mCurPageId, hitFrames);
                }
            }
        }

        // Audio is skipped when the app intercepted it, a download is in progress, finger reading
        // is disabled in VTBRConfigure, or OCR will play it.
        if (isIntercepted) {
            return;
        }

        if (mIsDownloading) {
            return;
        }
        if (!VTBRConfigure.isFingerDdEnable()) {
            return;
        }

        if (isSupportOcr) {
            return;
        }
        getBaseRecognizePresenter().playFingerAudio(mCurId, hitFrames);
    }

    @Override
    public void onFingerDetectFail(int code, String msg) {
        // Failures are only logged and forwarded; unlike other callbacks this one ignores
        // canRecognize.
        LogUtils.d(TAG, "code: " + code + "\tmsg:" + msg);
        if (mFingerDetectListener != null) {
            mFingerDetectListener.onFingerDetectFail(code, msg);
        }
    }

    @Override
    public void onGetCardInfoSuccess(CardInfoEntity cardInfo) {
        handleEntityInfo(cardInfo);
    }

    @Override
    public void onGetCardInfoFailure(int errCode, String errMsg) {
        // Card info failure reuses the book path, so the listener receives onGetBookInfoFail for
        // cards too.
        onGetBookFail(errCode, errMsg);
    }

    @Override
    public void onGetBookFail(int failCode, String msg) {
        if (!canRecognize) {
            return;
        }
        if (mRecognizeListener != null) {
            mRecognizeListener.onGetBookInfoFail(failCode, msg);
        }
    }

    @Override
    public void onGetBookSuccess(BookInfoEntity bookInfo) {
        handleEntityInfo(bookInfo);
    }

    /**
     * 处理已获取到的书籍信息
     */
    private void handleEntityInfo(Object data) {
        // Extracts id, timestamp and URL, checks local resources against the timestamp, loads
        // local finger data, lets the listener intercept, then plays the page or starts a
        // download.
        if (!canRecognize) {
            return;
        }
        if (data == null) {
            return;
        }
        boolean isIntercepted = false;
        int id;
        boolean needUpdate;
        long timestamp;
        String url;
        // The object must be a CardInfoEntity when LoginInfoStore reports card mode and a
        // BookInfoEntity otherwise, or the cast throws ClassCastException.
        if (LoginInfoStore.isCardRecognize()) {
            CardInfoEntity cardInfoEntity = ((CardInfoEntity) data);

            id = cardInfoEntity.getGroupId();
            timestamp = cardInfoEntity.getTimestamp();
            needUpdate = LocalCardDataHelper.checkCardAudioResUpdatable(mContext, id, timestamp);
            url = cardInfoEntity.getResourceDownloadURL();
            mFingerDataHelper.loadLocalCardFingerData(mContext, id, mCurPageId);
        } else {
            BookInfoEntity bookInfoEntity = (BookInfoEntity) data;
            id = bookInfoEntity.getBookId();
            timestamp = bookInfoEntity.getTimestamp();
            needUpdate = LocalBookDataHelper.checkBookAudioResUpdatable(mContext, id, timestamp);
            url = bookInfoEntity.getResourceDownloadURL();
            mFingerDataHelper.loadLocalFingerData(mContext, id, mCurPageId);
        }
        if (mRecognizeListener != null) {
            if (LoginInfoStore.isCardRecognize()) { //卡片识别
                isIntercepted = mRecognizeListener.onGetCardInfoSuccess((CardInfoEntity) data, needUpdate);
            } else {
                isIntercepted = mRecognizeListener.onGetBookInfoSuccess((BookInfoEntity) data, needUpdate);
            }
        }

        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);

        // An intercepting listener stops both playback and download.
        if (isIntercepted) {
            return;
        }

        if (!needUpdate) {
            LogUtils.d(TAG, "book[" + id + "] don't need download");
            // Local resources are current, so the page saved by the last recognition result is
            // played with the id from the entity info.
            playPageAudio(id, mCurPageId, mCurPageType);
        } else {
            // 先判断有没有正在执行下载该任务
            if (mVTDownloadMgr.hasCurrentTask(id)) {
                // Stops a second download of the same id.
                LogUtils.w(TAG, "download task[" + id + "] has exist.");
                return;
            }
            String path = PathUtils.getAppFilesDirPath(mContext);
            if (StorageUtils.isCacheFull(path)) {
                LogUtils.w(TAG, "No enough storage");
                List<File> files = FileUtils.sortByTimeAscend(path);
                if (files != null && !files.isEmpty()) {
                    // Deletes the first half of the list sortByTimeAscend returns, rounded down: 7
                    // entries delete 3, and 1 entry deletes none.
                    int mWantDeletedNum = files.size() / 2;
                    for (int pos = 0; pos < mWantDeletedNum; ++pos) {
                        File mWantDeleteFile = files.get(pos);
                        LogUtils.w(TAG, "deleteDir: " + mWantDeleteFile.getAbsolutePath());
                        FileUtils.deleteDir(mWantDeleteFile);
                    }
                }
            }
            LogUtils.d(TAG, "url=" + url);
            // Progress for this download returns through mDownloadCallback with the same id.
            mVTDownloadMgr.startDownload(url, DownloadMgr.TAG_FW
                    , PathUtils.getDownloadDirPath(mContext), id);
        }
    }

    /**
     * 判断是否为前景任务，只用于下载状态回调
     *
     * @param id 下载任务的id
     *
     * @return true为前景任务，false为后台任务
     */
    private boolean isForeground(int id) {
        // A download counts as foreground only when its id equals mCurId, the entity currently in
        // front of the camera.
        return !isNewBook(id);
    }


    /**
     * 下载回调
     */
    private AbstractVTDownload.IVTDownloadCallback mDownloadCallback = new AbstractVTDownload.IVTDownloadCallback() {

        @Override
        public void onStart(int id, int tag) {
            // Every download event is dropped while recognition is off.
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadPrepare(id, isForeground(id));
            }
        }

        @Override
        public void onFileSize(int id, long size, int tag) {
            if (!isCanRecognize()) {
                return;
            }
            // Set only once the file size is known, so finger audio is suppressed from here until
            // an unzip result or an error.
            mIsDownloading = true;
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(id, isForeground(id));
            }
        }

        @Override
        public void onProgress(int id, int percent, int tag) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloading(percent, id, isForeground(id));
            }
        }

        @Override
        public void onComplete(int id, DownloaderInfo downloaderInfo, int tag) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                // mIsDownloading stays true after this event and is cleared only by the unzip
                // result.
                mDownloadListener.onDownloadEnd(id, isForeground(id));
            }
        }

        @Override
        public void onError(int id, int error, DownloaderInfo downloaderInfo, int tag) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(id, isForeground(id));
            }
            // Clears the page id and asks the SDK again, so the current page is processed once
            // more after a failed download.
            reRecognize();
        }

        @Override
        public void onUnzipStart(int id, DownloaderInfo downloaderInfo, int tag) {
            if (!isCanRecognize()) {
                return;
            }

            if (mDownloadListener != null) {
                mDownloadListener.onUnzipStart(id, isForeground(id));
            }
        }

        @Override
        public void onUnzipComplete(int id, DownloaderInfo downloaderInfo, int tag) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipComplete(id, isForeground(id));
            }

            // Loads finger data for the current entity and page after unpacking, so finger hits
            // can find frames.
            getBaseRecognizePresenter().loadFingerData(mCurId, mCurPageId);

        }

        @Override
        public void onUnzipError(int id, String unzipErrorMsg, DownloaderInfo downloaderInfo, int tag) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipError(id, unzipErrorMsg, isForeground(id));
            }
        }
    };
    /**
     * The presenter uses this hook with its own id and URL; it applies the same duplicate check,
     * cache cleanup and download start as handleEntityInfo.
     */
    BaseRecognizePresenter.ICheckDownloadInfo iCheckDownloadInfo = new BaseRecognizePresenter.ICheckDownloadInfo() {
        @Override
        public void checkDownLoad(int id, String downloadURL) {
            // 先判断有没有正在执行下载该任务
            if (mVTDownloadMgr.hasCurrentTask(id)) {
                LogUtils.w(TAG, "download task[" + id + "] has exist.");
                return;
            }
            String path = PathUtils.getAppFilesDirPath(mContext);
            if (StorageUtils.isCacheFull(path)) {
                LogUtils.w(TAG, "No enough storage");
                List<File> files = FileUtils.sortByTimeAscend(path);
                if (files != null && !files.isEmpty()) {
                    // Integer division, so 5 entries delete the 2 oldest and a single entry
                    // deletes none.
                    int mWantDeletedNum = files.size() / 2;
                    for (int pos = 0; pos < mWantDeletedNum; ++pos) {
                        File mWantDeleteFile = files.get(pos);
                        LogUtils.w(TAG, "deleteDir: " + mWantDeleteFile.getAbsolutePath());
                        FileUtils.deleteDir(mWantDeleteFile);
                    }
                }
            }
            LogUtils.d(TAG, "url=" + downloadURL);
            mVTDownloadMgr.startDownload(downloadURL, DownloadMgr.TAG_FW
                    , PathUtils.getDownloadDirPath(mContext), id);
        }
    };

    public void downloadBookRes(String secID) {
        // Starts with an entity-info request for the security id through the presenter.
        getBaseRecognizePresenter().getEntityInfo(secID);
    }

    public boolean checkBookResExists(int bookId) {
        // Play mode 2 reports true without checking local files; otherwise the result depends on
        // whether the book's local audio JSON loads, even in card mode.
        if (PlayMode.getPlayMode() == 2) {
            return true;
        } else {
            if (LocalBookDataHelper.loadBookAudioJson(mContext, bookId) == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    public boolean playPageAudio(int id, int pageId, int pageType) {
        // Returns false only when recognition is off; otherwise true once playback is requested.
        if (!canRecognize) {
            return false;
        }
        // Builds a minimal page holding only book id, page id and type, enough for the presenter
        // to choose that page's audio.
        RecognizeEntity.BrsBean.DataBean.PageBean pageData = new RecognizeEntity.BrsBean.DataBean.PageBean();
        pageData.setBookId(id);
        pageData.setPageId(pageId);
        pageData.setType(pageType);
        getBaseRecognizePresenter().playReadingAudio(id, pageData);
        return true;
    }



}
