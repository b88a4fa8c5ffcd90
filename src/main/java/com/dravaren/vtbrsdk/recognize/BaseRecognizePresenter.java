/*
 * Abstract base for recognition presenters. Subclasses supply the entity id, resource id, entity
 * type and entity-info lookups, while this base holds the context, listener, download checker and
 * finger data helper. Finger frames are passed to a BookFingerAudioWrapper, which plays them. The
 * constructor creates that wrapper and has it register with the audio controller; init registers
 * it again and exit unregisters it. initProtocol must run before playReadingAudio, because action
 * is only set there.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.base.book.FramesBean;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;

// 范围功能类型基类
public abstract class BaseRecognizePresenter {

    protected Context mContext;
    protected int pageType;
    protected int pageId;
    private IRecognizeTypeAction action;

    // 读点指示功能音频处理类
    private BookFingerAudioWrapper mFingerAudioHelper;
    protected IRecognizeListener mRecognizeListener;
    protected FingerDataHelper mFingerDataHelper;
    protected ICheckDownloadInfo iCheckDownloadInfo;

    public interface ICheckDownloadInfo {
        void checkDownLoad(int bookId, String resourceId);
    };

    public BaseRecognizePresenter(Context context) {
        mContext = context;
        mFingerAudioHelper = new BookFingerAudioWrapper();
        mFingerAudioHelper.init();
    }
    public void setiCheckDownloadInfo(ICheckDownloadInfo iCheckDownloadInfo) {
        this.iCheckDownloadInfo = iCheckDownloadInfo;
    }

    public void registerFingerDataHelp(FingerDataHelper fingerDataHelper) {
        this.mFingerDataHelper = fingerDataHelper;
    }

    public abstract int getID(RecognizeEntity.BrsBean.DataBean data);

    public abstract String getResourceId(RecognizeEntity.BrsBean.DataBean.BookBean bookBean,
                                         RecognizeEntity.BrsBean.DataBean.PageBean pageBean);

    public abstract String getEntityType();

    public abstract void getEntityInfo(RecognizeEntity.BrsBean.DataBean.BookBean bookBean,
                                       RecognizeEntity.BrsBean.DataBean.PageBean pageBean);
    public abstract void getEntityInfo(String entityId);

    public void initProtocol(IRecognizeTypeAction action) {
        this.action = action;
    }

    /**
     * Also passes the listener to the wrapper, which asks it whether to skip each finger
     * PageAudio; setting the field alone would let finger audio play with no veto.
     */
    public void setmRecognizeListener(IRecognizeListener mRecognizeListener) {
        this.mRecognizeListener = mRecognizeListener;
        mFingerAudioHelper.setRecognizeListener(mRecognizeListener);
    }

    /**
     * Throws NullPointerException if initProtocol has not been called first.
     */
    public void playReadingAudio(int entityId, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        action.playReadingAudio(mContext, entityId, pageBean);
    }

    // 驱动读点指示功能(由子类决定，哪些书籍类型需要支持)
    abstract void loadFingerData(int pageType, int pageId);
    // 播放页面上的读点指示音频
    public void playFingerAudio(int bookId, FramesBean[] frames) {
        // Only the first frame is used: with frames whose ids are 5 and 7, only frame 5 is
        // reported and played. A non-null empty array plays the no-hot-zone effect instead, and a
        // null array does nothing.
        if (frames != null && frames.length > 0) {
            BehaviorTracker.getInstance().setFingerReport(frames[0].getFrameId());
            mFingerAudioHelper.playBookFingerAudio(mContext, bookId, frames[0]);  // 音频的播放交给Finger的辅助类
        }else if (frames != null) {
            mFingerAudioHelper.playFingerEffect(BookFingerAudioWrapper.TYPE_EFFECT_NONE_HOT_ZONE); // 无热区交互音效
        }
    }

    public void init() {
        mFingerAudioHelper.init();
    }

    /**
     * After this, the wrapper no longer gets audio-complete callbacks, and a frame that is still
     * waiting for its hot-zone effect to end will not play.
     */
    public void exit() {
        mFingerAudioHelper.release();
    }
}
