/*
 * Plays the audio tied to a frame on a book page when a finger points inside that frame's region.
 * loadFingerAudioConfig reads the book's JSON into a map from page id to frame list.
 * checkFingerAudioResUpdatable compares the config's timestamp with the server's. preparePlay
 * flattens a page's frame shapes and asks VTBaseSDKManager which frames contain the point.
 * playFingerAudio first plays a hot-zone effect sound, and onAudioComplete then starts the frame's
 * audio, using the shared mCurFrameData and mHotZoneEffectPending; this second step only runs
 * after init has registered the listener.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.service.base.book.FramesBean;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.model.audio.FingerAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.util.List;

@Deprecated
class FingerAudioWrapper implements IAudioStateListener {
    private final static String TAG = FingerAudioWrapper.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;

    /**
     * Frames of the loaded book, keyed by page id. Stays null until a config loads, so preparePlay
     * returns null before that.
     */
    private @Nullable SparseArray<List<FramesBean>> mFingerAudios;
    private String mBookResPath;
    /**
     * Stays 0 until a config loads, so before then any positive server timestamp counts as newer.
     */
    private long mCurResTimeStamp = 0;
    private int mCurBookId;
    /**
     * Frame from the latest accepted tap. It is used to ignore repeated taps on the same frame,
     * and onAudioComplete reads it to play that frame's audio after the effect.
     */
    private FramesBean mCurFrameData;

    /**
     * Time in ms of the last effect attempt; playFingerEffect refuses any new effect within 1000
     * ms of it.
     */
    private long mLastFingerEffectTick = 0;
    /**
     * True while the hot-zone effect is playing and the frame audio waits for its completion
     * callback.
     */
    private boolean mHotZoneEffectPending = false;

    static final int TYPE_EFFECT_HOT_ZONE = 1;
    static final int TYPE_EFFECT_NONE_HOT_ZONE = 2;

    /**
     * This id lets onAudioComplete recognise the end of the hot-zone effect.
     */
    private static final int ID_SYS_EF_HOTZONE_FINGER_AUDIO = 65537; // 热区音效ID
    public static final AudioItem SYS_FINGER_HOTZONE_EF = new AudioItem.Builder()
            .setUrl("sys_finger_hotzone_ef.mp3")
            .setPriority(600)
            .setId(ID_SYS_EF_HOTZONE_FINGER_AUDIO)
            .build();

    /**
     * No id is set here, so the end of this effect never triggers frame audio.
     */
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder()
            .setUrl("sys_finger_nonehotzone_ef.mp3")
            .setType(3)
            .setPriority(600)
            .build();                                    // 非热区音效

    FingerAudioWrapper(Context context) {
        this.mContext = context;
        // A no-argument Handler binds to the calling thread's Looper, so construction needs a
        // thread that has one.
        mHandler = new Handler();
    }

    void init() {
        // Without this registration onAudioComplete never fires, and the hot-zone path never
        // reaches the frame audio.
        VTAudioCtrl.getInstance().registerAudioStateListener(this);
    }

    /**
     * 检查指读音频资源文件是否有更新可用
     */
    boolean checkFingerAudioResUpdatable(BookInfoEntity bookInfo) {
        // Returns true, meaning an update is needed, when the book path is missing, the unzip.txt
        // marker is absent, or the config fails to load. Only a fully loaded config reaches the
        // timestamp comparison.
        int bookId = bookInfo.getBookId();
        String path = PathUtils.getBookFilesPath(mContext, bookId);
        if (path != null) {
            File unzipFile = new File(path, "unzip.txt");
            if (!unzipFile.exists()) { // 资源文件必须已解压
                return true;
            }
            // Loading here replaces the in-memory frame map and book id, so a successful check
            // also leaves this book ready for preparePlay.
            if (!loadFingerAudioConfig(bookId)) {
                return true;
            }
            LogUtils.i(TAG, "serverTimestamp=" + bookInfo.getTimestamp() + ", localTimestamp=" + mCurResTimeStamp);
            // For example, server 200 and local 150 gives true; equal values give false.
            return checkTimeStamp(bookInfo.getTimestamp(), mCurResTimeStamp);
        }
        return true;
    }

    /**
     * 加载本地指读音频配置文件
     */
    boolean loadFingerAudioConfig(int bookId) {
        // Each failure path returns false and keeps the previous book's state.
        String fingerJsonPath = PathUtils.getFingerAudioConfigPath(mContext, bookId);
        if (fingerJsonPath == null) {
            return false;
        }
        File fingerJsonFile = new File(fingerJsonPath);
        if (!fingerJsonFile.exists()) {
            return false;
        }
        FingerAudioBean fingerAudio = null;
        LogUtils.d(TAG, "finger json path: " + fingerJsonFile.getAbsolutePath());
        // try-with-resources closes the reader, and with it the FileReader, even when parsing
        // throws.
        try (JsonReader reader = new JsonReader(new FileReader(fingerJsonFile))) {
            Gson gson = new Gson();
            fingerAudio = gson.fromJson(reader, FingerAudioBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "exception: " + e.getMessage());
            return false;
        }
        // A null parse result leaves all fields untouched and reports failure.
        if (fingerAudio != null) {
            mCurBookId = bookId;
            mBookResPath = PathUtils.getBookFilesPath(mContext, bookId);
            mCurResTimeStamp = fingerAudio.getTimestamp();
            // A fresh map drops pages from the previous book. For a repeated page id,
            // SparseArray.put keeps the later frames.
            mFingerAudios = new SparseArray<>(); // 定义为一个 pageId 数组
            for (FingerAudioBean.PagesBean pagesBean : fingerAudio.getPages()) {
                mFingerAudios.put(pagesBean.getPageId(), pagesBean.getFrames());
            }
        }
        return fingerAudio != null;
    }

    /**
     * 检查服务器端的资源是否比本地端新
     */
    private boolean checkTimeStamp(long serverTimeStamp, long localTimeStamp) {
        // Strictly greater, so equal timestamps mean no update.
        return serverTimeStamp > localTimeStamp;
    }

    /**
     * 获取可用的指读帧元素集
     */
    @Nullable
    FramesBean[] preparePlay(float x, float y, int pageId) {
        LogUtils.d(TAG, "x=" + x + ", y=" + y + ", pageId=" + pageId);
        // Null is returned before any config loads, and also for a page with no frame list.
        if (mFingerAudios == null) {
            return null;
        }
        List<FramesBean> frameBeans = mFingerAudios.get(pageId);
        if (frameBeans == null) {
            return null;
        }
        // If any frame lacks shape data this is null, and getAvailableFDFrameIDs then yields an
        // empty array, not null.
        PointFrame pointFrame = getPointFrame(frameBeans);
        int[] index = getAvailableFDFrameIDs(pointFrame, x, y);
        if (index == null) {
            return null;
        }
        LogUtils.d(TAG, "index.length=" + index.length);
        // Each index is a position in the page's frame list. For example, {2, 0} gives data[0] =
        // frame 2 and data[1] = frame 0, and each bean is tagged with its position through
        // setIndex.
        FramesBean[] data = new FramesBean[index.length];
        for (int i = 0; i < index.length; i++) {
            data[i] = frameBeans.get(index[i]);
            data[i].setIndex(index[i]);
        }
        return data;
    }

    /**
     * 获取当前页所有帧的点集数据
     */
    @Nullable
    private PointFrame getPointFrame(List<FramesBean> framesBeans) {
        // One frame without a position or points voids the whole page. This keeps shapes[i] and
        // types[i] aligned with frame i, which the returned indexes rely on.
        if (framesBeans == null || framesBeans.size() == 0) {
            return null;
        }
        PointFrame pointFrame = new PointFrame();
        float[][] shapes = new float[framesBeans.size()][];
        int[] types = new int[framesBeans.size()];
        for (int i = 0; i < framesBeans.size(); i++) {
            FramesBean.PositionBean positionBean = framesBeans.get(i).getPosition();
            if (positionBean == null) {
                return null;
            }
            List<FramesBean.Shape> shapeBeans = positionBean.getShape();
            if (shapeBeans == null || shapeBeans.size() == 0) {
                return null;
            }
            // Points are interleaved as x,y pairs: (10,20),(30,40) becomes [10,20,30,40].
            shapes[i] = new float[shapeBeans.size() * 2]; // 注意：shapes[i] 必须定义，否则指针为空
            for (int j = 0; j < shapeBeans.size(); j++) {
                shapes[i][j * 2] = shapeBeans.get(j).getX();
                shapes[i][j * 2 + 1] = shapeBeans.get(j).getY();
            }
            types[i] = positionBean.getShapeType();
        }
        pointFrame.setShapes(shapes);
        pointFrame.setTypes(types);
        return pointFrame;
    }

    /**
     * 获取当前点可用的指读帧序号
     */
    private int[] getAvailableFDFrameIDs(PointFrame pointFrame, float x, float y) {
        // Every early exit returns an empty array rather than null.
        int[] index = new int[0];
        if (pointFrame == null) {
            return index;
        }
        float[][] shapes = pointFrame.getShapes();
        if (shapes == null || shapes.length == 0) {
            LogUtils.e(TAG, "shapes is invalid");
            return index;
        }
        // The returned values index rows of shapes, and so positions in the page's frame list.
        index = VTBaseSDKManager.getInstance().getAvailableFDFrameIndexes(
                shapes,
                pointFrame.getTypes(),
                x, y);
        return index;
    }

    /**
     * 播放指读音频
     * 指读帧数据已提取，当前点在指读热区范围内
     */
    void playFingerAudio(FramesBean framesBean) {
        if (framesBean == null) return;
        LogUtils.d(TAG, "frameId=" + framesBean.getFrameId());

        // Frame id -1 marks the area outside any hot zone; nothing plays.
        if (framesBean.getFrameId() == -1) { // -1 表示非热区范围
            return;
        }
        // 去抖动
        if (VTAudioCtrl.getInstance().isVoicePlaying()) {
            // A tap is ignored only when a finger-audio voice is playing for the same frame id. A
            // different frame, or another kind of voice, goes on to replace it.
            if (VTAudioCtrl.getInstance().getCurrentVoiceType() == VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO) { // 当前已经有音频在播放时
                if (mCurFrameData != null && mCurFrameData.getFrameId() == framesBean.getFrameId()) { // 同一个帧元素时忽略
                    return;
                }
            }
        }

        mCurFrameData = framesBean;
        // If the effect is not started, because it is within 1 s of the last one or its asset is
        // missing, the frame audio plays at once. Otherwise it waits for onAudioComplete.
        mHotZoneEffectPending = playFingerEffect(TYPE_EFFECT_HOT_ZONE);
        if(!mHotZoneEffectPending) { // 播放热区效果音
            playFingerAudioTruly(framesBean.getAudios()); // 当效果音不存在时，则直接播放指读帧音频配置资源
        }
    }

    /**
     * 播放指读效果音
     * @param type 1-指读热区效果； 2-非热区效果
     */
    boolean playFingerEffect(int type) {
        // For example, a last tick at 5000 and a call at 5600 gives 600 < 1000, so the call
        // returns false and the tick stays at 5000.
        if(System.currentTimeMillis() - mLastFingerEffectTick < 1000) {
            return false;
        }
        // The tick is set before the asset check, so a missing asset still starts a new 1 s
        // window.
        mLastFingerEffectTick = System.currentTimeMillis();
        if(type == TYPE_EFFECT_HOT_ZONE) {
            if(!AssetsUtils.isFileExist(SYS_FINGER_HOTZONE_EF.getUrl())) return false;
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_HOTZONE_EF);
        } else if(type == TYPE_EFFECT_NONE_HOT_ZONE) {
            if(!AssetsUtils.isFileExist(SYS_FINGER_NONEHOTZONE_EF.getUrl())) return false;
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_NONEHOTZONE_EF);
        }
        return true;
    }

    /**
     * 播放指读帧音频资源
     */
    private void playFingerAudioTruly(FramesBean.AudiosBean audiosBean) {
        if (audiosBean == null) return;
        // Each of the three item arrays stays unset when its list in the bean is null.
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = 3;
        pageAudio.priority = 600;

        List<VTAudioBean> bgMusicBeans = audiosBean.getBgMusic();
        if (bgMusicBeans != null) {
            AudioItem[] audioItemBgs = new AudioItem[bgMusicBeans.size()];
            for (int i = 0; i < bgMusicBeans.size(); i++) {
                VTAudioBean bgMusicBean = bgMusicBeans.get(i);
                // The file path is relative to the book folder stored by loadFingerAudioConfig,
                // for example "<book dir>/a.mp3". Looping is on only when the loop flag equals 1.
                AudioItem item = new AudioItem.Builder()
                        .setUrl(mBookResPath + File.separator + bgMusicBean.getFileName())
                        .setLoop(bgMusicBean.getLoop() == 1 ? true : false)
                        .setStartTime(bgMusicBean.getStartAt())
                        .setSrcType(2)
                        .build();
                audioItemBgs[i] = item;
            }
            pageAudio.bgmItems = audioItemBgs;
        }

        List<VTAudioBean> effectSoundBeans = audiosBean.getEffectSound();
        if (effectSoundBeans != null) {
            AudioItem[] effectItems = new AudioItem[effectSoundBeans.size()];
            for (int i = 0; i < effectSoundBeans.size(); i++) {
                VTAudioBean effectBean = effectSoundBeans.get(i);
                AudioItem item = new AudioItem.Builder()
                        .setUrl(mBookResPath + File.separator + effectBean.getFileName())
                        .setStartTime(effectBean.getStartAt())
                        .setSrcType(2)
                        .build();
                effectItems[i] = item;
            }
            pageAudio.effectItems = effectItems;
        }

        List<VTAudioBean> voiceBeans = audiosBean.getVoice();
        if (voiceBeans != null) {
            AudioItem[] voiceItems = new AudioItem[voiceBeans.size()];
            for (int i = 0; i < voiceBeans.size(); i++) {
                VTAudioBean voiceBean = voiceBeans.get(i);
                // Only voice items carry priority 600, the same as the page audio.
                AudioItem item = new AudioItem.Builder()
                        .setUrl(mBookResPath + File.separator + voiceBean.getFileName())
                        .setStartTime(voiceBean.getStartAt())
                        .setPriority(600)
                        .setSrcType(2)
                        .build();
                voiceItems[i] = item;
            }
            pageAudio.voiceItems = voiceItems;
        }
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    @Override
    public void onAudioStart(int type, int id) {

    }

    @Override
    public void onAudioComplete(int type, int id) {
        // Type 1 with the hot-zone id marks the end of that effect. The pending flag limits this
        // to effects started by playFingerAudio, and it is cleared first so one effect triggers
        // the frame audio once.
        if (type == 1 && id == SYS_FINGER_HOTZONE_EF.getId() && mHotZoneEffectPending) {
            mHotZoneEffectPending = false;
            playFingerAudioTruly(mCurFrameData.getAudios());
        }
    }

    /**
     * Parallel arrays: shapes[i] is frame i's flattened point list and types[i] is its shape type.
     */
    private class PointFrame {
        private float[][] shapes;
        private int[] types;

        public float[][] getShapes() {
            return shapes;
        }

        public void setShapes(float[][] shapes) {
            this.shapes = shapes;
        }

        public int[] getTypes() {
            return types;
        }

        public void setTypes(int[] types) {
            this.types = types;
        }
    }
}
