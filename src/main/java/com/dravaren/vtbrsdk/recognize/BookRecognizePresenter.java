/*
 * Handles recognition results of entity type "BOOK": it pulls book id, page id and page type from
 * a result and asks VTBaseSDKManager for book info, with this object as the callback. The
 * constructor picks an online or offline recognize action from PlayMode and hands it the
 * BookReadingAudioWrapper before calling initProtocol. When the book info arrives, local
 * finger-reading data is loaded and the listener may intercept. Otherwise the page's local audio
 * plays if the stored package is current, or iCheckDownloadInfo is asked to download it. The
 * callback reads the pageId and pageType that getID last stored.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;

/**
 * @ClassName: com.dravaren.vtbrsdk.recognize.BookRecognizePresenter
 * @Description: 绘本识别对外提供接口交付主要业务逻辑处理类
 */
public class BookRecognizePresenter extends BaseRecognizePresenter implements BookInfoCallback {
    /**
     * TAG
     */
    private static final String TAG = "BookRecognizePresenter";

    /**
     * 阅读模式音频播放辅助封装类(线上/本地两者皆有)
     */
    private BookReadingAudioWrapper mReadingAudioHelper;

    //识别类型处理
    private IRecognizeTypeAction iRecognizeTypeAction;

    /**
     * 构造函数
     *
     * @param context Android环境上下文传入
     */
    public BookRecognizePresenter(Context context) {
        super(context);
        // The wrapper is created before the action so that initAudioHelper receives it.
        mReadingAudioHelper = new BookReadingAudioWrapper();

        //线上模式
        if (PlayMode.getPlayMode() == 2) {
            iRecognizeTypeAction = new OnlineRecognizeAction();
        } else {
            iRecognizeTypeAction = new OfflineRecognizeAction();
        }

        // The action and this presenter share one wrapper instance, which later gets the listener
        // in setmRecognizeListener.
        iRecognizeTypeAction.initAudioHelper(mReadingAudioHelper);
        initProtocol(iRecognizeTypeAction);

    }

    //识别类型 绘本
    @Override
    public String getEntityType() {
        return "BOOK";
    }

    @Override
    public void setmRecognizeListener(IRecognizeListener mRecognizeListener) {
        super.setmRecognizeListener(mRecognizeListener);
        // Forwards the listener so the wrapper can offer each built PageAudio to it for
        // interception.
        mReadingAudioHelper.setRecognizeListener(mRecognizeListener);
    }

    /**
     * 获取entity id 和页面id
     *
     * @param brsBean
     * @return
     */
    @Override
    public int getID(RecognizeEntity.BrsBean.DataBean brsBean) {
        // Stores page id and type in fields for the later book-info callback; the page's book id
        // is returned as the entity id.
        pageId = brsBean.getPage().getPageId();
        //获取当前页面类型（封面/内容页）
        pageType = brsBean.getPage().getType();
        return brsBean.getPage().getBookId();
    }

    /**
     * 获取识别指读相关数据
     *
     * @param entityId
     * @param pageId
     */
    @Override
    void loadFingerData(int entityId, int pageId) {
        mFingerDataHelper.loadLocalFingerData(mContext, entityId, pageId);
    }

    /**
     * 获取资源id
     *
     * @param bookBean
     * @param pageBean
     * @return
     */
    @Override
    public String getResourceId(RecognizeEntity.BrsBean.DataBean.BookBean bookBean, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        // 获取当前绘本页id
        String resourceId;
        //获取识别接口返回绘本SecurityId(加密绘本ID)
        resourceId = bookBean != null ? bookBean.getSecurityId() : null;
        // A missing or empty SecurityId falls back to the plain book id, so book 42 gives "42";
        // pageBean must be non-null in that case.
        if (resourceId == null || resourceId.length() <= 0) {
            resourceId = String.valueOf(pageBean.getBookId());
        }
        return resourceId;
    }

    /**
     * 获取当前绘本页数据信息
     *
     * @param bookBean 当前绘本相关信息
     */
    @Override
    public void getEntityInfo(RecognizeEntity.BrsBean.DataBean.BookBean bookBean, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {

        String securityId = getResourceId(bookBean, pageBean);
        //获取绘本信息，根据securityId请求绘本信息
        VTBaseSDKManager.getInstance().getBookInfo(securityId, this);
    }

    @Override
    public void getEntityInfo(String securityId) {
        //获取绘本信息，根据选中的securityId请求绘本信息
        VTBaseSDKManager.getInstance().getBookInfo(securityId, this);
    }

    /**
     * 回调，获取绘本信息失败
     *
     * @param errorCode
     * @param errorMsg
     */
    @Override
    public void onGetBookFail(int errorCode, String errorMsg) {
        // A book-info failure is only reported; nothing is played.
        if (mRecognizeListener != null) {
            mRecognizeListener.onGetBookInfoFail(errorCode, errorMsg);
        }
    }

    /**
     * 回调，获取绘本信息成功
     *
     * @param entity
     */
    @Override
    public void onGetBookSuccess(BookInfoEntity entity) {
        //获取到绘本资源包
        int bookId = entity.getBookId();

        long timestamp = entity.getTimestamp();

        //检查本地绘本包内容是否有更新
        boolean resourceUpdatable = LocalBookDataHelper.checkBookAudioResUpdatable(mContext, bookId, timestamp);
        String downloadUrl = entity.getResourceDownloadURL();

        //加载本地绘本指读数据文件
        mFingerDataHelper.loadLocalFingerData(mContext, bookId, pageId);
        //通知接口使用者，外部回调拦截结果
        //是否拦截播放
        boolean isIntercepted = false;
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onGetBookInfoSuccess(entity, resourceUpdatable);
        }

        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);
        //拦截则退出
        if (isIntercepted) return;

        //不需要更新,直接从本地播放
        if (!resourceUpdatable) {
            LogUtils.d(TAG, "book[" + bookId + "] don't need download");

            // Plays using the pageId and pageType stored by the latest getID call.
            mReadingAudioHelper.playPageReadingAudioLocal(mContext, bookId, pageId, pageType);

            return;
        }


        //需要更新，检查下载
        if (iCheckDownloadInfo != null) {
            // Without iCheckDownloadInfo, an updatable book is neither downloaded nor played.
            iCheckDownloadInfo.checkDownLoad(bookId, downloadUrl);
        }

    }
}
