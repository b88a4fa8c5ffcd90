/*
 * Loads a book's offline audio config JSON into a map keyed by page id. It builds PageAudio
 * objects from local config pages, from online recognition data or from a Himalaya lookup, and
 * hands each one to VTAudioCtrl. loadAudioConfig must succeed before playPageAudioLocal has
 * anything to play, because it fills mBookAudios, mBookResPath and mCurBookId.
 * checkBookAudioResUpdatable reloads that config and compares timestamps to decide whether
 * resources need fetching. Himalaya playback takes two steps: playHimalayaPageAudio requests the
 * audio, and the callback field plays one voice item when the request succeeds.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioEntity;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.util.Collections;
import java.util.List;

@Deprecated
class BookAudioWrapper {

    /**
     * Selects how prepare builds URLs: local joins the file name onto mBookResPath with source
     * type 2, and online uses the file name as the URL with source type 3.
     */
    private static final int AUDIO_TYPE_LOCAL = 1;
    private static final int AUDIO_TYPE_ONLINE = 2;

    private static final String TAG = BookAudioWrapper.class.getSimpleName();

    private Context mContext; // 垂直交互的Activity
    private String mBookResPath; // 书籍资源文件路径
    private int mCurBookId; // 当前要播放的书籍ID
    /**
     * Read from the config on every successful load; a server timestamp strictly greater than this
     * value marks resources as stale.
     */
    private long mCurResTimeStamp = 0; // 当前书籍的时间戳（主要用来判断是否需要下载、解压资源文件的标志）
    /**
     * Receives the result of getHimalayaAudio; on failure only a warning is logged and nothing
     * plays.
     */
    private HimalayaAudioCallback himalayaAudioCb = new HimalayaAudioCallback() {
        @Override
        public void onGetAudioSuccess(HimalayaAudioEntity himalayaAudioEntity) {
            playHimalayaPageAudioTruly(himalayaAudioEntity);
        }

        @Override
        public void onGetAudioFail(int code, String msg) {
            LogUtils.w(TAG, "code=" + code + ", msg=" + msg);
        }
    };

    // 存放离线模式下的音频信息
    @Nullable
    private SparseArray<BookAudioBean.PagesBean> mBookAudios;

    BookAudioWrapper(Context context) {
        this.mContext = context;
    }

    /**
     * 检测当前书籍的资源是否需要更新
     *
     * @param bookInfo 书籍的详细信息
     * @return 资源是否需要更新（或未下载）
     */
    boolean checkBookAudioResUpdatable(BookInfoEntity bookInfo) {
        // Returns true (update needed) when the files path is null, the unzip.txt marker is
        // missing or the config cannot be loaded. Otherwise it compares timestamps: a server value
        // of 20 against a loaded 10 returns true, and 10 against 10 returns false.
        int bookId = bookInfo.getBookId();
        String filesPath = PathUtils.getBookFilesPath(mContext, bookId);
        if (filesPath != null) {
            // Only whether the marker file exists is checked; its contents are never read.
            File flagFile = new File(filesPath, "unzip.txt");
            if (!flagFile.exists()) {
                // 本地资源文件缺失
                return true; // 资源需要更新
            }
            // 重新加载配置文件，检测配置信息是否可获取
            if (!loadAudioConfig(bookId, true)) {
                // 当前配置信息无法获取到
                return true; // 资源需要更新
            }
            // 当前配置文件已经更新，能够获取到配置信息，并且mCurResTimeStamp正确
            return checkTimeStamp(bookInfo.getTimestamp(), mCurResTimeStamp); // 通过时间戳的对比检测更新
        }
        return true; // mean need update
    }

    /**
     * Strictly greater, so equal timestamps count as up to date.
     */
    private boolean checkTimeStamp(long curServerTS, long localTS) {
        return curServerTS > localTS;
    }

    /**
     * 主要用于加载拍读配置信息，以及点读获取图文信息。
     *
     * @param bookId   所属的书籍ID
     * @param isUpdate 是否重新更新配置信息
     * @return true: 配置信息加载完毕；false: 配置信息加载失败
     */
    synchronized boolean loadAudioConfig(int bookId, boolean isUpdate) {
        // Without isUpdate, a repeat call for the book already loaded skips all disk reads.
        // Because mCurBookId starts at 0, a first call for book 0 also returns true here without
        // reading anything.
        if (!isUpdate && mCurBookId == bookId) {
            return true;
        }
        String filePath = PathUtils.getBookAudioConfigPath(mContext, bookId);
        if (filePath == null) {
            LogUtils.e(TAG, "filePath is null");
            return false;
        }
        LogUtils.d(TAG, "filePath=" + filePath);
        File configFile = new File(filePath);
        if (!configFile.exists()) {
            LogUtils.e(TAG, "configFile isn't exist");
            return false;
        }

        BookAudioBean bookAudioBean;
        // try-with-resources closes the reader even when parsing throws, and any exception,
        // including malformed JSON, yields false.
        try (JsonReader reader = new JsonReader(new FileReader(configFile))) {
            bookAudioBean = new Gson().fromJson(reader, BookAudioBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "exception: " + e.getMessage());
            return false;
        }
        // Fields change only after a non-null parse, so a failed reload keeps the previous book's
        // map, id and timestamp.
        if (bookAudioBean != null) {
            mCurBookId = bookId;
            mBookResPath = PathUtils.getBookFilesPath(mContext, bookId);
            mCurResTimeStamp = bookAudioBean.getTimestame();
            mBookAudios = new SparseArray<>();
            // The pages list must be non-null. When two pages share an id, SparseArray.put keeps
            // the one listed last.
            List<BookAudioBean.PagesBean> pages = bookAudioBean.getPages();
            for (BookAudioBean.PagesBean page : pages) {
                mBookAudios.put(page.getPageId(), page);
            }
        }
        return bookAudioBean != null;
    }

    /**
     * Plays nothing until a config is loaded, or when the page id is not in the book that
     * loadAudioConfig read most recently.
     */
    void playPageAudioLocal(int pageId, int pageType) {
        LogUtils.d(TAG, "pageId=" + pageId + ", pageType=" + pageType);
        if (mBookAudios == null) {
            return;
        }
        BookAudioBean.PagesBean pagesBean = mBookAudios.get(pageId);
        if (pagesBean == null) {
            return;
        }
        PageAudio pageAudio = prepare(pageId, pageType, AUDIO_TYPE_LOCAL, pagesBean.getBgMusic(),
                pagesBean.getEffectSound(), pagesBean.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    /**
     * URLs come straight from the online data, so no config or resource path is needed; audiosBean
     * must be non-null.
     */
    void playPageAudioOnline(int pageId, int pageType, RecognizeEntity.BrsBean.DataBean.PageBean.AudiosBean audiosBean) {
        LogUtils.v("VTExoPlayer", "start play, pageId=" + pageId);
        PageAudio pageAudio = prepare(pageId, pageType, AUDIO_TYPE_ONLINE, audiosBean.getBgMusic(),
                audiosBean.getEffectSound(), audiosBean.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    /**
     * Added by prepare as the last effect item on pageType 1 pages, when AssetsUtils reports that
     * the file exists.
     */
    public static final AudioItem SYS_BR_EF_COVER =
            new AudioItem.Builder().setUrl("sys_br_ef_cover.mp3").setType(3).build();

    /**
     * Each non-null list is sorted in place by VTAudioBean's natural order, so the caller's list
     * is reordered too, and is then mapped to one AudioItem per bean. A null list leaves that
     * array unset and logs a message. Only bgm items copy the loop flag, and only voice items get
     * priority 600 and the page id.
     */
    private PageAudio prepare(int pageId, int pageType, int type, List<VTAudioBean> bgmBeans,
                              List<VTAudioBean> effectBeans, List<VTAudioBean> voiceBeans) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = 2;
        pageAudio.priority = 600;
        if (bgmBeans != null) {
            Collections.sort(bgmBeans);
            AudioItem[] bgmItems = new AudioItem[bgmBeans.size()];
            for (int i = 0; i < bgmBeans.size(); i++) {
                VTAudioBean bean = bgmBeans.get(i);
                AudioItem.Builder builder = new AudioItem.Builder()
                        .setLoop(bean.getLoop() == 1)
                        .setStartTime(bean.getStartAt());
                if (type == AUDIO_TYPE_LOCAL) {
                    builder.setUrl(mBookResPath + File.separator + bean.getFileName());
                    builder.setSrcType(2);
                } else {
                    builder.setUrl(bean.getFileName());
                    builder.setSrcType(3);
                }
                bgmItems[i] = builder.build();
            }
            pageAudio.bgmItems = bgmItems;
        }else {
            LogUtils.d(TAG, "pageId:"+pageId + ",bgmBeans == null");
        }
        // A null effect list adds no cover effect, even on a pageType 1 page.
        if (effectBeans != null) {
            Collections.sort(effectBeans);
            int size = effectBeans.size();
            // Reserves one extra slot for the cover effect: for example, 2 effect beans give an
            // array of length 3, and the cover goes into index 2 by the repeated check below.
            if (pageType == 1 && AssetsUtils.isFileExist(SYS_BR_EF_COVER.getUrl())) {
                size += 1;
            }
            AudioItem[] effectItems = new AudioItem[size];
            for (int i = 0; i < effectBeans.size(); i++) {
                VTAudioBean bean = effectBeans.get(i);
                AudioItem.Builder builder = new AudioItem.Builder()
                        .setStartTime(bean.getStartAt());
                if (type == AUDIO_TYPE_LOCAL) {
                    builder.setUrl(mBookResPath + File.separator + bean.getFileName());
                    builder.setSrcType(2);
                } else {
                    builder.setUrl(bean.getFileName());
                    builder.setSrcType(3);
                }
                effectItems[i] = builder.build();
            }
            if (pageType == 1 && AssetsUtils.isFileExist(SYS_BR_EF_COVER.getUrl())) {
                effectItems[size - 1] = SYS_BR_EF_COVER;
            }
            pageAudio.effectItems = effectItems;
        }else {
            LogUtils.d(TAG, "pageId:"+pageId + ",effectBeans == null");
        }
        if (voiceBeans != null) {
            Collections.sort(voiceBeans);
            AudioItem[] voiceItems = new AudioItem[voiceBeans.size()];
            for (int i = 0; i < voiceBeans.size(); i++) {
                VTAudioBean bean = voiceBeans.get(i);
                AudioItem.Builder builder = new AudioItem.Builder()
                        .setStartTime(bean.getStartAt())
                        .setPriority(600)
                        .setId(pageId);
                if (type == AUDIO_TYPE_LOCAL) {
                    builder.setUrl(mBookResPath + File.separator + bean.getFileName());
                    builder.setSrcType(2);
                } else {
                    builder.setUrl(bean.getFileName());
                    builder.setSrcType(3);
                }
                voiceItems[i] = builder.build();
            }
            pageAudio.voiceItems = voiceItems;
        }else {
            LogUtils.d(TAG, "pageId:"+pageId + ",voiceBeans == null");
        }
        return pageAudio;
    }

    /**
     * A null id or audio makes this a no-op; otherwise the result arrives through himalayaAudioCb.
     */
    void playHimalayaPageAudio(String id, String audio) {
        if (id == null || audio == null) {
            return;
        }
        VTAudioCtrl.getInstance().getHimalayaAudio(id, audio, himalayaAudioCb);
    }

    /**
     * Builds a voice-only PageAudio with a single online item (source type 3, priority 600) from
     * the fetched URL; a null entity plays nothing.
     */
    private void playHimalayaPageAudioTruly(HimalayaAudioEntity audio) {
        if (audio == null) {
            return;
        }
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = 2;
        pageAudio.priority = 600;
        AudioItem audioItem = new AudioItem.Builder()
                .setUrl(audio.getAudioUrl())
                .setSrcType(3)
                .setPriority(600).build();
        pageAudio.voiceItems = new AudioItem[]{audioItem};
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

}
