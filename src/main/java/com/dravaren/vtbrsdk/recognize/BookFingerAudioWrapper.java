/*
 * Plays a tapped hot-zone frame in two steps: a short hot-zone effect first, then the frame's own
 * bgm, effect and voice audio once that effect completes. The wrapper registers with VTAudioCtrl
 * as an audio state listener, so init must run for onAudioComplete to fire, and release stops it.
 * mPendingFrame carries the frame from playBookFingerAudio to onAudioComplete; when the effect
 * cannot play, the frame audio plays at once. The recognize listener sees each built PageAudio
 * first and can stop the SDK from playing it.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.base.book.FramesBean;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.offlinefinger.utils.PathUtils;

import java.util.Collections;
import java.util.List;

public class BookFingerAudioWrapper extends BaseAudioWrapper implements IAudioStateListener {

    // Log
    private static final String TAG = BookFingerAudioWrapper.class.getSimpleName();

    // Assets目录音频文件
    static final int TYPE_EFFECT_HOT_ZONE = 1;         // 有热区交互音效
    static final int TYPE_EFFECT_NONE_HOT_ZONE = 2;    // 无热区交互音效
    /**
     * onAudioComplete matches id -100 to detect the end of this effect; of the two effects, only
     * the no-hot-zone one sets type 3.
     */
    public static final AudioItem SYS_FINGER_HOTZONE_EF =     // 指点交互音效
            new AudioItem.Builder().setUrl("sys_finger_hotzone_ef.mp3").setPriority(600).setId(-100).build();
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF =
            new AudioItem.Builder().setUrl("sys_finger_nonehotzone_ef.mp3").setType(3).setPriority(600).build();
    /**
     * Shared by both effect types, so a hot-zone effect played within 1s of a no-hot-zone effect
     * is skipped too.
     */
    private long mLastFingerEffectTick = 0;     // 用以控制指点交互音效的播放频率，1s内只播放一次。

    // 成员变量
    private IRecognizeListener mRecognizeListener;

    /**
     * The last frame sent to playback; it is used to ignore a repeat tap on the same frame while
     * finger audio is still playing.
     */
    private FramesBean mFrameData;      // 提前缓存要播放的数据
    private FramesBean mPendingFrame;   // 等待热区音效结束后播放的数据

    public void setRecognizeListener(IRecognizeListener listener) {
        this.mRecognizeListener = listener;
    }

    public void init() {
        VTAudioCtrl.getInstance().registerAudioStateListener(this);
    }

    public void release() {
        VTAudioCtrl.getInstance().unRegisterAudioStateListener(this);
    }

    // 播放读点指示
    void playBookFingerAudio(Context context, int bookId, FramesBean frameData) {
        if (frameData == null) {
            return;
        }
        // Only in play mode 1 does a book change recompute mBookResDir, which the local URLs in
        // prepare depend on.
        if (PlayMode.getPlayMode() == 1 && bookId != mBookId) {
            mBookId = bookId;
            mBookResDir = PathUtils.getBookFilesPath(context, bookId);
        }

        LogUtils.d(TAG,  "frameId="+frameData.getFrameId());

        // 播放读点指示音频
        if (frameData.getFrameId() != -1){ // 仅针对有热区的进行处理，无热区的本函数不处理
            // 当前有音频在播放
            if (VTAudioCtrl.getInstance().isVoicePlaying() &&
                    VTAudioCtrl.getInstance().getCurrentVoiceType() == VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO) {
                // 重复播放
                if (mFrameData != null && mFrameData.getFrameId() == frameData.getFrameId()) {
                    // Returns only when finger audio is playing and the frame id repeats; a
                    // different frame, or the same frame after playback has ended, starts again.
                    return; //不执行播放
                }
            }
            // Must be stored before the effect starts, because onAudioComplete plays mPendingFrame's
            // audio when the hot-zone effect ends.
            mFrameData = frameData;
            mPendingFrame = frameData;
            // If the effect is throttled or its asset is missing, the pending frame is cleared so
            // onAudioComplete cannot play it a second time, and the frame audio plays right away.
            if (!playFingerEffect(TYPE_EFFECT_HOT_ZONE)) {  // 播放有热区交互音效
                mPendingFrame = null;
                playFingerAudioTruly(frameData.getFrameId(), frameData.getAudios()); // 音效未播放时直接播放指点音频
            }
        }
    }

    // 播放音效
    boolean playFingerEffect(int effectType) {
        // 1s内重复播放，不做处理。
        if (System.currentTimeMillis() - mLastFingerEffectTick < 1000L) return false;
        // For example, a call at 1500 ms after one at 1000 ms returns false. The tick is updated
        // before the asset check, so a missing asset still opens a new 1s window.
        mLastFingerEffectTick = System.currentTimeMillis();
        if (effectType == TYPE_EFFECT_HOT_ZONE) {   // 有热区交互音效
            if (!AssetsUtils.isFileExist(SYS_FINGER_HOTZONE_EF.getUrl())) return false;
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_HOTZONE_EF);
        }else if (effectType == TYPE_EFFECT_NONE_HOT_ZONE) {    // 无热区交互音效
            if (!AssetsUtils.isFileExist(SYS_FINGER_NONEHOTZONE_EF.getUrl())) return false;
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_NONEHOTZONE_EF);
        }
        return true;
    }

    // 音效播放完成后再执行指点音频的播放
    private void playFingerAudioTruly(int frameId, FramesBean.AudiosBean audios) {
        // A true return from onGetPageAudio means the listener handles the audio and the SDK skips
        // playback; with no listener, the audio always plays.
        if (audios == null) return;
        PageAudio pageAudio = prepare(frameId, audios.getBgMusic(), audios.getEffectSound(), audios.getVoice());
        boolean bIntercetor = false;//true:放弃播放
        if (mRecognizeListener != null) {
            bIntercetor = mRecognizeListener.onGetPageAudio(pageAudio);
        }
        if (!bIntercetor) {
            VTAudioCtrl.getInstance().playPageAudio(pageAudio);
        }
    }

    @Override
    public void onAudioStart(int type, int id) {

    }

    @Override
    public void onAudioComplete(int type, int id) {
        // Only type 1 completions carrying the hot-zone effect's id release the pending frame. It
        // is cleared before playing, so a later completion cannot replay it.
        if (type == 1) {
            if (id == SYS_FINGER_HOTZONE_EF.getId() && mPendingFrame != null) {
                FramesBean frame = mPendingFrame;
                mPendingFrame = null;
                playFingerAudioTruly(frame.getFrameId(), frame.getAudios());
            }
        }
    }

    /**
     * Sorts each non-null list in place and builds the items through the base helpers. Play mode 1
     * gives source type 2 and any other mode gives 3, while the URL is the raw file name only in
     * mode 2 and a path under mBookResDir otherwise. Voice items carry the frame id.
     */
    private PageAudio prepare(int frameId, List<VTAudioBean> bgmBeans,
                              List<VTAudioBean> effectBeans, List<VTAudioBean> voiceBeans) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = 3;
        pageAudio.priority = 600;

        int playMode = PlayMode.getPlayMode();
        int srcType = (playMode == 1) ? 2 : 3;

        if (bgmBeans != null) {
            Collections.sort(bgmBeans);
            AudioItem[] bgmItems = new AudioItem[bgmBeans.size()];
            for (int i = 0; i < bgmBeans.size(); i++) {
                VTAudioBean bean = bgmBeans.get(i);
                bgmItems[i] = makeBgmAudioItem(bean,  getAudioUrlByMode(playMode, bean), srcType);
            }
            pageAudio.bgmItems = bgmItems;
        }
        if (effectBeans != null) {
            Collections.sort(effectBeans);
            // 资源数量计算
            AudioItem[] effectItems = new AudioItem[effectBeans.size()];
            for (int i = 0; i < effectBeans.size(); i++) {
                effectItems[i] = makeEffectAudioItem(effectBeans.get(i),  getAudioUrlByMode(playMode, effectBeans.get(i)), srcType);
            }
            pageAudio.effectItems = effectItems;
        }
        if (voiceBeans != null) {
            Collections.sort(voiceBeans);
            AudioItem[] voiceItems = new AudioItem[voiceBeans.size()];
            for (int i = 0; i < voiceBeans.size(); i++) {
                voiceItems[i] = makeVoiceAudioItem(voiceBeans.get(i), getAudioUrlByMode(playMode, voiceBeans.get(i)), srcType, frameId);
            }
            pageAudio.voiceItems = voiceItems;
        }
        return pageAudio;
    }

    @Override
    void playPageReadingAudioLocal(Context context, int bookId, int pageId, int pageType) {
        // 目前只有SDK通过pageAudio事件，提供给外部去实现。
    }

    @Override
    void playPageReadingAudioOnline(RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        // 目前只有SDK通过pageAudio事件，提供给外部去实现。
    }
}
