/*
 * Runs picture-book recognition as a base activity. initData builds the recognition manager, audio
 * tips, similar-book tracker and retry handler, then initSDK sets static SDK options from the
 * cached user info. Each resume re-initialises the manager and registers this activity for
 * download and recognition callbacks, and each pause tears them down in reverse. Recognition
 * results record the current book, page and page type, which a foreground unzip uses to replay
 * page audio. A failed download schedules re-recognition one second later through
 * DelayDownHandler, which shares the mIsDownloadForeground flag with the unzip callbacks.
 */
package bell.ai.cloud.english.module.picturebook;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import bell.ai.cloud.english.MainApplication;
import bell.ai.cloud.english.base.MainBaseActivity;
import bell.ai.cloud.english.http.task.GetUserInfoTask;
import bell.ai.cloud.english.module.picturebook.audiotips.AppAudioTips;
import bell.ai.cloud.english.module.picturebook.utils.SimilarBooks;
import bell.ai.cloud.english.module.picturebook.utils.SysAudioConstant;
import bell.ai.cloud.english.utils.FileUtils;
import bell.ai.cloud.english.utils.KeepScreenUtils;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.ToastUtil;
import bell.ai.cloud.english.utils.manager.UserInfoManager;

import com.dravaren.basesdk.api.mode.VTBRBookDataModel;
import com.dravaren.offlinefinger.utils.UdidType;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;

import java.lang.ref.WeakReference;

/**
 * Title: 绘本识别界面基类
 */
public abstract class PictureBookBaseActivity extends MainBaseActivity implements IInitializeListener
        , IDownloadListener, IRecognizeListener {
    /**
     * Its pending messages and callbacks are all dropped in onPause.
     */
    protected AppAudioTips mAppAudioTips;
    protected static final String TAG = PictureBookBaseActivity.class.getSimpleName();
    /**
     * Null until initData runs, which is why the lifecycle methods check it.
     */
    protected VTBRSDKManager mVTBRSDKManager;
    /**
     * Set true only in onInitSuccess and never reset in this class.
     */
    protected boolean mInitFlag = false;

    /**
     * Refreshed whenever recognition reports a different book, and read in onDownloadStart.
     */
    private SimilarBooks mSimilarBooks;
    /**
     * Set by a foreground download failure and cleared by unzip completion or error, by onPause,
     * or by the delayed handler once it plays the network tip, so that tip plays at most once per
     * failure.
     */
    private boolean mIsDownloadForeground = false;
    /**
     * -1 before any result, so the first recognised book takes the book-change branch in
     * onRecognizeSuccess unless its id is also -1.
     */
    protected int mCurBookId = -1;//当前绘本id
    protected int mCurPageId = -1;//当前绘本页面id
    protected int mCurPageType = -1;//当前绘本页面类型
    /**
     * Read only inside initSDK, so a subclass must set it to 1 before initData runs for card mode
     * to apply.
     */
    protected int recognizeType = 0;
    protected GetUserInfoTask.ResponseParams userInfo;//用户信息
    /**
     * These sizes are passed to the manager constructor in initData, and later changes do not
     * reach the existing manager.
     */
    protected int preWidth = 1440;
    protected int preHeight = 1080;
    /**
     * Overwritten on every successful recognition, possibly with null.
     */
    @Nullable
    protected RecognizeEntity.BrsBean.DataBean.BookBean mBookInfo;

    @Override
    protected void initData() {
        mVTBRSDKManager = new VTBRSDKManager(this, preWidth, preHeight);
        mAppAudioTips = new AppAudioTips();
        mSimilarBooks = new SimilarBooks();
        delayDownHandler = new DelayDownHandler(this);
        userInfo = UserInfoManager.getInstance().getUserInfo();
        initSDK();
    }

    protected void initSDK() {
        Logger.d(TAG, "initSDK##" + recognizeType);
        // The card id comes from the user's config word id, falling back to 46 when the user or
        // config is missing.
        if (recognizeType == 1) { // 卡片模式
            VTBRConfigure.setCardRecognize(true);
            if (userInfo != null && userInfo.getWantongConfig() != null) {
                int groupId = userInfo.getWantongConfig().getWordId();
                Logger.d(TAG, "UserInfo setCurCardId:" + groupId);
                VTBRConfigure.setCurCardId(groupId);
            } else {
                Logger.e(TAG, "userInfo is null, default set 46.");
                VTBRConfigure.setCurCardId(46);
            }
        }
        // Enum valueOf throws IllegalArgumentException if the configured string names no UdidType
        // constant.
        VTBRConfigure.setUdidType(UdidType.valueOf(PictureBookConfig.UDID_TYPE));
        if (userInfo != null) {
            // Gives each member a separate files directory; for member 7 this is
            // getOutputMediaFileDir(5, "7"). Without user info the path is left unset.
            VTBRConfigure.customizeAppFilesPath(FileUtils.getOutputMediaFileDir(5, "" + userInfo.getMemberId()).getPath());
        }
        // The version string is only logged.
        String version = "3.9.0";
        Logger.d(TAG, "玩瞳SDKVersion: " + version);
    }

    @Override
    protected void onResume() {
        super.onResume();
        KeepScreenUtils.setKeepScreen(this);
        if (mVTBRSDKManager != null) {
            // Runs on every resume as the counterpart of exit() in onPause, with listeners
            // registered again after it.
            mVTBRSDKManager.init();
            mVTBRSDKManager.setDownloadListener(this);
            mVTBRSDKManager.setRecognizeListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        KeepScreenUtils.clearKeepScreen();
        if (mVTBRSDKManager != null) {
            // Stops recognition before releasing the camera and exiting the manager.
            mVTBRSDKManager.stopRecognize();
            mVTBRSDKManager.closeCamera();
            mVTBRSDKManager.exit();
        }
        mIsDownloadForeground = false;
        if (mAppAudioTips != null) {
            mAppAudioTips.removeCallbacksAndMessages(null);
        }
        if (delayDownHandler != null) {
            // Removes a pending retry so reRecognize cannot run on a manager that has already
            // exited.
            delayDownHandler.removeMessages(MSG_DELAY_DOWN);
        }
    }

    @Override
    public void onInitSuccess() {
        Logger.d(TAG, "onInitSuccess.");
        mInitFlag = true;
        // The camera opens only after license initialisation succeeds.
        openCamera();
    }

    @Override
    public void onInitFail(int errCode, String msg) {
        Logger.d(TAG, "code=" + errCode + ", msg=" + msg);
        // Only these two codes close the activity; any other failure is just logged.
        if (errCode == 309 || errCode == 311) {
            ToastUtil.showToast(MainApplication.getContext(), "设备尚不支持此功能，请耐心等待");
            finish();
        }
    }

    /**
     * 初始化证书
     */
    public void initializeLicense(String license) {
        // The outcome arrives asynchronously through onInitSuccess or onInitFail on this activity.
        if (mVTBRSDKManager != null) {
            mVTBRSDKManager.initialize(license, this);
        }
    }

    @Override
    public boolean onRecognizeSuccess(VTBRBookDataModel data) {
        Logger.i(TAG, "onRecognizeSuccess##data=" + data);
        mBookInfo = data.bookInfo;
        if (mCurBookId != data.bookId) {    //更换绘本,记录相似绘本信息
            mSimilarBooks.updateSimilarBooks(data.similarBooks);
            setCurBookInfo(data);
            return false;
        }
        if (mCurPageId != data.pageId) {   //翻页
            return false;
        }
        return false;
    }

    /**
     * These three values are what onUnzipComplete passes to playPageAudio.
     */
    protected void setCurBookInfo(VTBRBookDataModel data) {
        mCurBookId = data.bookId;
        mCurPageId = data.pageId;
        mCurPageType = data.pageType;
        Logger.d(TAG, "mCurBookId" + mCurBookId + "\tmCurPageId=" + mCurPageId);
    }

    @Override
    public void onRecognizeFail(int code, String msg) {
        Logger.e(TAG, "onRecognizeFail##code=" + code + ", msg=" + msg);
    }

    @Override
    public boolean onGetBookInfoSuccess(BookInfoEntity bookInfo, boolean needUpdate) {
        Logger.d(TAG, "onGetBookInfoSuccess##" + bookInfo.toString());
        return false;
    }

    @Override
    public void onGetBookInfoFail(int code, String msg) {
        Logger.w(TAG, "code=" + code + ", msg=" + msg);
    }

    @Override
    public boolean onGetCardInfoSuccess(CardInfoEntity cardInfoEntity, boolean needUpdate) {
        Logger.d(TAG, "onGetCardInfoSuccess##" + cardInfoEntity.toString());
        return false;
    }

    @Override
    public boolean onGetPageAudio(PageAudio pageAudio) {
        return false;
    }

    @Override
    public void onDownloadPrepare(int downloadId, boolean isForeground) {

    }

    @Override
    public void onDownloadStart(int bookId, boolean isForeground) {
        Logger.d(TAG, "isForeground=" + isForeground);
        // Only foreground downloads interrupt audio. A book on the similar list, while the current
        // page type is not 1, gets the resource-update tip; every other case gets the
        // download-start tips.
        if (isForeground) {
            mVTBRSDKManager.stopAllAudio();
            Logger.d("lyx", "pageType=" + mCurPageType);
            Logger.d("lyx", "bookId=" + mCurBookId);
            if (mCurPageType != 1 && mSimilarBooks.isSimilarBook(bookId)) {
                Logger.d("lyx", "download similar book");
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BR_RES_UPDATE);
            } else {
                VTAudioCtrl.getInstance().playSysAudios(SysAudioConstant.SYS_RES_DOWNLOAD_START_TIPS);
            }
        }
    }

    @Override
    public void onDownloading(int progress, int bookId, boolean isForeground) {
        Logger.d(TAG, "onDownloading##progress:" + progress + " downloadId:" + bookId + " isForeground:" + isForeground);
    }

    @Override
    public void onDownloadEnd(int bookId, boolean isForeground) {
        Logger.d(TAG, "onDownloadEnd##isForeground=" + isForeground);
    }

    private DelayDownHandler delayDownHandler;
    private static final int MSG_DELAY_DOWN = 1;

    /**
     * As an inner class it reads the activity's fields directly, and it acts only while the weakly
     * held context is still reachable.
     */
    private class DelayDownHandler extends Handler {
        private WeakReference<Context> weakReference;

        public DelayDownHandler(Context context) {
            weakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference != null && weakReference.get() != null) {
                switch (msg.what) {
                    // 1s后重新进行识别操作
                    case MSG_DELAY_DOWN:
                        // Re-recognition happens for every failure, but the network tip plays only
                        // if no unzip callback or pause has cleared the flag since the failure.
                        mVTBRSDKManager.reRecognize();
                        //网络异常提示
                        if (mIsDownloadForeground) {
                            mIsDownloadForeground = false;
                            mVTBRSDKManager.stopAllAudio();
                            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_DOWNLOADFAILED);
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onDownloadFail(int downloadId, boolean isForeground) {
        Logger.d(TAG, "onDownloadFail##isForeground=" + isForeground + " thread" + Thread.currentThread());
        // A background failure still schedules the retry, but it never triggers the network tip.
        if (isForeground) {
            mIsDownloadForeground = true;
        }
        // Recognition restarts 1 s after the failure (delayDownHandler is made in initData).
        if (delayDownHandler != null)
            delayDownHandler.sendEmptyMessageDelayed(MSG_DELAY_DOWN, 1000);
    }

    @Override
    public void onUnzipStart(int downloadId, boolean isForeground) {

    }

    @Override
    public boolean onUnzipComplete(int bookId, boolean isForeground) {
        Logger.i(TAG, "onUnzipComplete##bookId=" + bookId + ", isForeground=" + isForeground);
        if (isForeground) {
            // Clearing the flag first keeps a pending retry from also playing the failure tip.
            mIsDownloadForeground = false;
            mVTBRSDKManager.stopAllAudio();
            // Replays audio for the book and page last stored by setCurBookInfo.
            boolean playRet = mVTBRSDKManager.playPageAudio(mCurBookId, mCurPageId, mCurPageType);
            if (!playRet) {
                Logger.d(TAG, "playPageAudio##error -> mCurBookId:" + mCurBookId +
                        ",mCurPageId:" + mCurPageId + ",mCurPageType:" + mCurPageType + " , playAudio " + playRet);
            } else {
                Logger.e(TAG, "playPageAudio##读取失败.");
            }
        }
        return false;
    }

    @Override
    public void onUnzipError(int bookId, String errMsg, boolean isForeground) {
        Logger.i(TAG, "onUnzipError##bookId=" + bookId + ", isForeground=" + isForeground);
        if (isForeground) {
            // Clears the flag so a pending retry stays silent, then plays the decompress tip
            // instead.
            mIsDownloadForeground = false;
            mVTBRSDKManager.stopAllAudio();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_DOWNLOAD_EF_DECOMPRESS);
        }
    }

    /**
     * 打开摄像头
     */
    protected abstract void openCamera();
}
