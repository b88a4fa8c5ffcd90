/*
 * Handles recognition results of entity type "CARD": it reads page id and type from a result,
 * takes the result's base book id as the entity id, and requests card info from VTBaseSDKManager
 * with this object as the callback. The constructor chooses an online or offline recognize action
 * from PlayMode and gives it the CardReadingAudioWrapper before calling initProtocol. When the
 * card info arrives, its group id serves as the book id for card finger data, and the listener may
 * intercept. Otherwise local card audio plays, or iCheckDownloadInfo is asked to download when the
 * package is updatable.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.service.basecloud.callback.CardInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.basesdk.common.utils.LogUtils;

/**
 * @ClassName: CardRecognizePresenter
 * @Description: 插卡书识别对外提供接口交付主要业务逻辑处理类
 */
public class CardRecognizePresenter extends BaseRecognizePresenter implements CardInfoCallback {
    /**
     * TAG
     */
    private static final String TAG = "CardRecognizePresenter";

    /**
     * 阅读模式音频播放辅助封装类(线上/本地两者皆有)
     */
    private CardReadingAudioWrapper mCardAudioHelper;

    /**
     * Online or offline recognize action, chosen once in the constructor by PlayMode.
     */
    private IRecognizeTypeAction iRecognizeTypeAction;

    /**
     * 构造函数
     *
     * @param context Android环境上下文传入
     */
    public CardRecognizePresenter(Context context) {
        super(context);
        mCardAudioHelper = new CardReadingAudioWrapper();

        //线上模式
        if (PlayMode.getPlayMode() == 2) {
            // Play mode 2 selects online recognition; any other value falls back to offline.
            iRecognizeTypeAction = new OnlineRecognizeAction();
        } else {
            iRecognizeTypeAction = new OfflineRecognizeAction();
        }
        // The action and this presenter share one wrapper, which also receives the listener in
        // setmRecognizeListener.
        iRecognizeTypeAction.initAudioHelper(mCardAudioHelper);
        initProtocol(iRecognizeTypeAction);
    }

    //类型
    @Override
    public String getEntityType() {
        return "CARD";
    }

    /**
     * 获取entity id 和页面id
     * @return
     * @param brsBean
     */
    @Override
    public int getID(RecognizeEntity.BrsBean.DataBean brsBean) {
        pageId = brsBean.getPage().getPageId();
        //获取当前页面类型（封面/内容页）
        pageType = brsBean.getPage().getType();
        // The entity id here is the result's base book id, not the page's book id used by the book
        // presenter.
        return brsBean.getBaseBookId();
    }

    /**
     * 获取识别指读相关数据
     * @param entityId
     * @param pageId
     */
    @Override
    void loadFingerData(int entityId, int pageId) {
        // Loads card-specific finger data through loadLocalCardFingerData.
        mFingerDataHelper.loadLocalCardFingerData(mContext, entityId, pageId);
    }

    /**
     * 设置接口提供类事件接口
     *
     * @param mRecognizeListener 接口提供类事件接口
     */
    @Override
    public void setmRecognizeListener(IRecognizeListener mRecognizeListener) {
        super.setmRecognizeListener(mRecognizeListener);
        mCardAudioHelper.setRecognizeListener(mRecognizeListener);

    }

    /**
     * 获取资源id
     * @param bookBean 识别接口返回绘本信息
     * @param pageBean
     * @return
     */
    @Override
    public String getResourceId(RecognizeEntity.BrsBean.DataBean.BookBean bookBean, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        String resoureId;
        //为空，则使用初始化的卡片数据查询插卡书信息
        resoureId = bookBean.getSecurityId();
        if (resoureId == null || resoureId.length() <= 0) {
            resoureId = String.valueOf(VTBaseConfigure.getCurCardId());
        }
        return resoureId;
    }

    /**
     * 获取当前插卡信息
     *
     * @param bookBean      当前卡片相关信息
     * @param pageBean
     */
    @Override
    public void getEntityInfo(RecognizeEntity.BrsBean.DataBean.BookBean bookBean, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        //获取资源ID
        String resoureId = getResourceId(bookBean, pageBean);
        VTBaseSDKManager.getInstance().getCardInfo(resoureId, -1, this);
    }

    @Override
    public void getEntityInfo(String securityId) {
        VTBaseSDKManager.getInstance().getCardInfo(securityId, -1, this);
    }


    /**
     * 回调，获取插卡信息失败
     *
     * @param errorCode
     * @param errorMsg
     */
    @Override
    public void onGetCardInfoFailure(int errorCode, String errorMsg) {
        if (mRecognizeListener != null) {
            // Card failures are reported through the listener's book-failure callback; nothing is
            // played.
            mRecognizeListener.onGetBookInfoFail(errorCode, errorMsg);
        }
    }

    /**
     * 回调，获取插卡信息成功
     *
     * @param entity 插卡相关信息
     */
    @Override
    public void onGetCardInfoSuccess(CardInfoEntity entity) {
        //获取到绘本资源包
        int bookId = entity.getGroupId();

        // bookId holds the card info's group id, which keys the update check, finger data,
        // playback and download below.
        long timestamp = entity.getTimestamp();

        //检查本地插卡包内容是否有更新
        boolean resourceUpdatable = LocalCardDataHelper.checkCardAudioResUpdatable(mContext, bookId, timestamp);

        //插卡数据地址
        String downloadUrl = entity.getResourceDownloadURL();

        //加载本地绘本指读数据文件
        mFingerDataHelper.loadLocalCardFingerData(mContext, bookId, pageId);
        //通知接口使用者，外部回调拦截结果
        //是否拦截播放
        boolean isIntercepted = false;
        // The listener receives the updatable flag, and finger data has already been loaded by the
        // time it decides.
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onGetCardInfoSuccess(entity, resourceUpdatable);
        }

        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);
        //拦截则退出
        if (isIntercepted) return;

        //不需要更新,直接从本地播放
        if (!resourceUpdatable) {
            LogUtils.d(TAG, "book[" + bookId + "] don't need download");

            // Plays using the pageId and pageType stored by the latest getID call.
            mCardAudioHelper.playPageReadingAudioLocal(mContext, bookId, pageId, pageType);
            return;
        }

        //需要更新，检查下载
        if (iCheckDownloadInfo != null) {
            // Without iCheckDownloadInfo, an updatable card package is neither downloaded nor
            // played.
            iCheckDownloadInfo.checkDownLoad(bookId, downloadUrl);
        }
    }
}
