/*
 * Turns a recognized card-book page's audio configuration into a PageAudio and plays it through
 * VTAudioCtrl. Local playback loads the card audio JSON through LocalCardDataHelper once per book
 * id and caches its images in a SparseArray keyed by card page id. Online playback reads the audio
 * lists from the recognition result. prepare sorts and wraps the background music, effect and
 * voice lists, and the registered IRecognizeListener may take over playback before VTAudioCtrl is
 * called.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.audio.CardAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.util.Collections;
import java.util.List;

/**
 * @ClassName: CardReadingAudioWrapper
 * @Description: 插卡书页面音频播放相关处理类
 */
public class CardReadingAudioWrapper extends BaseAudioWrapper {
    private static final String TAG = "BookCardAudioWrapper";


    private IRecognizeListener mRecognizeListener;
    @Nullable
    private SparseArray<CardAudioBean.ImagesBean> mBookAudios;

    public CardReadingAudioWrapper() {
    }

    public void setRecognizeListener(IRecognizeListener mRecognizeListener) {
        this.mRecognizeListener = mRecognizeListener;
    }

    /**
     * 播放本地阅读音频
     *
     * @param bookId 绘本ID
     * @param pageId 绘本页面ID
     */
    @Override
    void playPageReadingAudioLocal(Context mContext, int bookId, int pageId, int pageType) {
        // A missing card audio JSON stops playback and keeps any earlier cache and mBookId.
        if (!loadLocalCardAudiosData(mContext, bookId)) {
            return;
        }

        if (mBookAudios == null) {
            return;
        }

        //获取当前页音频数据
        CardAudioBean.ImagesBean pagesBean = mBookAudios.get(pageId);
        // A page id with no matching card page id plays nothing.
        if (pagesBean == null) {
            return;
        }

        PageAudio pageAudio = prepare(pageId, pageType, 1,
                pagesBean.getBgMusic(),
                pagesBean.getEffectSound(),
                pagesBean.getVoice());

        boolean interceptor = false;
        if (mRecognizeListener != null)
            interceptor = mRecognizeListener.onGetPageAudio(pageAudio);

        //拦截则不播放字典结构音频(播放自定义音频)
        if (!interceptor) {
            //播放音频
            VTAudioCtrl.getInstance().playPageAudio(pageAudio);
        }
    }

    /**
     * Returns true when bookId is already cached. Otherwise it loads the card JSON and returns
     * false if it is absent; on success it swaps in the new id, resource directory and image map.
     */
    private boolean loadLocalCardAudiosData(Context mContext, int bookId) {
        //判断是否需要重新获取绘本音频配置文件  已经存在则无需重新获取
        if (mBookId == bookId) {
            return true;
        }
        //获取本地绘本音频配置文件
        CardAudioBean cardAudios = LocalCardDataHelper.loadCardAudioJson(mContext, bookId);
        if (cardAudios == null) {
            return false;
        }
        //保存绘本ID和绘本资源路径
        mBookId = bookId;
        mBookResDir = PathUtils.getBookFilesPath(mContext, bookId);

        //将音频配置文件数据列表数据转换为稀疏数组存储
        if (mBookAudios != null) {
            // Clearing the existing array drops the previous book's images before the new ones are
            // added.
            mBookAudios.clear();
        } else {
            mBookAudios = new SparseArray<>();
        }
        for (CardAudioBean.ImagesBean pagesBean : cardAudios.getImages()) {
            // Images with the same card page id overwrite one another, so the last one in the list
            // is kept.
            mBookAudios.put(pagesBean.getCardPageId(), pagesBean);
        }
        return true;
    }

    /**
     * 播放线上阅读音频
     */
    @Override
    public void playPageReadingAudioOnline(RecognizeEntity.BrsBean.DataBean.PageBean mPageBean) {
        if (mPageBean == null) return;
        int pageId = mPageBean.getPageId();
        //获取当前页面类型（封面/内容页）
        int pageType = mPageBean.getType();
        RecognizeEntity.BrsBean.DataBean.PageBean.AudiosBean mAudioBean = mPageBean.getAudios();

        // Play mode 2 makes prepare give every item source type 3.
        PageAudio pageAudio = prepare(pageId, pageType, 2,
                mAudioBean.getBgMusic(),
                mAudioBean.getEffectSound(),
                mAudioBean.getVoice());

        boolean interceptor = false;
        // With no listener nothing can intercept, and the page always plays.
        if (mRecognizeListener != null)
            interceptor = mRecognizeListener.onGetPageAudio(pageAudio);

        //拦截则不播放字典结构音频(播放自定义音频)
        if (!interceptor) {
            //播放音频
            VTAudioCtrl.getInstance().playPageAudio(pageAudio);
        }
    }

    /**
     * Builds a PageAudio of type 2 and priority 600; each null list leaves its item array unset.
     */
    private PageAudio prepare(int pageId, int pageType, int playMode, List<VTAudioBean> bgmusic,
                              List<VTAudioBean> effectSound, List<VTAudioBean> voice) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = 2;
        pageAudio.priority = 600;
        //本地播放与线上播放使用不同的音频来源类型
        int mode = (playMode == 1) ? 2 : 3;

        if (bgmusic != null) {
            // Sorts the list in place by VTAudioBean's natural ordering before the items are
            // wrapped.
            Collections.sort(bgmusic);
            AudioItem[] audioItems = new AudioItem[bgmusic.size()];
            for (int i = 0; i < bgmusic.size(); i++) {
                VTAudioBean vtAudioBean = bgmusic.get(i);
                audioItems[i] = makeBgmAudioItem(vtAudioBean, getAudioUrlByMode(playMode, vtAudioBean), mode);
            }
            pageAudio.bgmItems = audioItems;
        }

        if (effectSound != null) {
            Collections.sort(effectSound);
            //普通绘本-添加翻页音
            boolean needAddPageTurningEffect = (pageType == 1 && AssetsUtils.isFileExist(LocalBookDataHelper.SYS_BR_EF_COVER.getUrl()));
            // Adds one slot when the turn sound applies. For example, no effects on a type 1 page
            // with the asset present give len 1, and the only item is LocalBookDataHelper's
            // SYS_BR_EF_COVER.
            int len = effectSound.size();
            if (needAddPageTurningEffect)
                len = len + 1;
            AudioItem[] audioItems = new AudioItem[len];
            for (int i = 0; i < effectSound.size(); i++) {
                VTAudioBean vtAudioBean = effectSound.get(i);
                audioItems[i] = makeEffectAudioItem(vtAudioBean, getAudioUrlByMode(playMode, vtAudioBean), mode);
            }
            //普通绘本-添加翻页音
            if (needAddPageTurningEffect)
                audioItems[len - 1] = LocalBookDataHelper.SYS_BR_EF_COVER;
            pageAudio.effectItems = audioItems;
        }

        if (voice != null) {
            Collections.sort(voice);
            AudioItem[] audioItems = new AudioItem[voice.size()];
            for (int i = 0; i < voice.size(); i++) {
                VTAudioBean vtAudioBean = voice.get(i);
                // Only voice items also receive the page id; music and effect items do not.
                audioItems[i] = makeVoiceAudioItem(vtAudioBean, getAudioUrlByMode(playMode, vtAudioBean), mode, pageId);
            }
            pageAudio.voiceItems = audioItems;
        }

        return pageAudio;
    }
}
