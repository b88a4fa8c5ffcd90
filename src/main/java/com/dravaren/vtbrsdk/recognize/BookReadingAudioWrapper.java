/*
 * Turns a recognized picture-book page's audio configuration into a PageAudio and plays it through
 * VTAudioCtrl. The local path loads the book's audio JSON once per book id into a SparseArray
 * keyed by page id. The online path reads the audio lists straight from the recognition result.
 * Both paths feed prepare, which sorts and wraps the background music, effect and voice lists.
 * Before playback the registered IRecognizeListener may claim the PageAudio, and then nothing is
 * played here.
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
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.util.Collections;
import java.util.List;

/**
 * @ClassName: BookReadingAudioWrapper
 * @Description: 绘本页面音频播放相关处理类
 */
public class BookReadingAudioWrapper extends BaseAudioWrapper {

    private static final String TAG = BookReadingAudioWrapper.class.getSimpleName();
    private IRecognizeListener mRecognizeListener;
    @Nullable
    private SparseArray<BookAudioBean.PagesBean> mBookAudios;

    public BookReadingAudioWrapper() {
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
        // Returns early when the book's audio JSON can't be loaded; a failed load leaves mBookId
        // and the previously cached pages untouched.
        if (!loadLocalBookAudiosData(mContext, bookId)) {
            return;
        }

        if (mBookAudios == null) {
            return;
        }

        //获取当前页音频数据
        BookAudioBean.PagesBean pagesBean = mBookAudios.get(pageId);
        // A page id that the book's JSON doesn't list plays nothing.
        if (pagesBean == null) {
            return;
        }

        // Play mode 1 marks the local source, so prepare gives every item source type 2.
        PageAudio pageAudio = prepare(pageId, pageType, 1,
                pagesBean.getBgMusic(),
                pagesBean.getEffectSound(),
                pagesBean.getVoice());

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
     * Makes sure mBookAudios holds the given book: returns true at once when that book is already
     * cached, false when its audio JSON is unavailable, and otherwise replaces the cached id,
     * resource directory and page map before returning true.
     */
    private boolean loadLocalBookAudiosData(Context mContext, int bookId) {
        //判断是否需要重新获取绘本音频配置文件  已经存在则无需重新获取
        if (mBookId == bookId)
            return true;

        //获取本地绘本音频配置文件
        BookAudioBean bookAudios = LocalBookDataHelper.loadBookAudioJson(mContext, bookId);
        if (bookAudios == null)
            return false;

        //保存绘本ID和绘本资源路径
        mBookId = bookId;
        mBookResDir = PathUtils.getBookFilesPath(mContext, bookId);

        //将音频配置文件数据列表数据转换为稀疏数组存储
        if (mBookAudios != null) {
            mBookAudios.clear();
        } else {
            mBookAudios = new SparseArray<>();
        }
        for (BookAudioBean.PagesBean pagesBean : bookAudios.getPages()) {
            // SparseArray.put overwrites, so when two pages share a page id the later one in the
            // JSON wins.
            mBookAudios.put(pagesBean.getPageId(), pagesBean);
        }
        return true;
    }

    /**
     * 播放线上阅读音频
     */
    @Override
    public void playPageReadingAudioOnline(RecognizeEntity.BrsBean.DataBean.PageBean mPageBean) {
        // A null page or a page without an audios bean plays nothing.
        if (mPageBean == null) return;

        int pageId = mPageBean.getPageId();
        int pageType = mPageBean.getType();
        RecognizeEntity.BrsBean.DataBean.PageBean.AudiosBean audiosBean = mPageBean.getAudios();
        if (audiosBean == null) return;

        // Play mode 2 marks the online source, so prepare gives every item source type 3.
        PageAudio pageAudio = prepare(pageId, pageType, 2,
                audiosBean.getBgMusic(),
                audiosBean.getEffectSound(),
                audiosBean.getVoice());

        boolean interceptor = false;
        if (mRecognizeListener != null)
            interceptor = mRecognizeListener.onGetPageAudio(pageAudio);

        if (!interceptor) {
            VTAudioCtrl.getInstance().playPageAudio(pageAudio);
        }
    }

    /**
     * Builds a PageAudio of type 2 and priority 600. A null list leaves that item array unset,
     * while an empty list gives an empty array, except for the page-turn effect added below.
     */
    private PageAudio prepare(int pageId, int pageType, int playMode, List<VTAudioBean> bgmusic,
                              List<VTAudioBean> effectSound, List<VTAudioBean> voice) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = 2;
        pageAudio.priority = 600;

        //本地播放与线上播放使用不同的音频来源类型
        int mode = (playMode == 1) ? 2 : 3;
        if (bgmusic != null) {
            // Sorts the list in place by VTAudioBean's natural ordering, so items are stored in
            // that order.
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
            // Reserves one extra slot for the turn sound. For example, 3 effects on a page of type
            // 1 with the asset present give len 4: indexes 0 to 2 come from the list and index 3
            // holds SYS_BR_EF_COVER.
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
