/*
 * Provides a process-wide singleton in front of AudioWrapper's channels: callers play system
 * items, whole page audios or click sounds, and each request is routed by item type (1 voice, 2
 * bgm, 3 effect, 4 view-click). Type-1 requests and page audios are admitted only when their
 * priority is at least that of the voice item currently playing. Voice start and completion events
 * come back through AudioInnerListener, which tags them with the last category set, records
 * tracking for page categories and hands them to registered IAudioStateListeners on the main
 * thread. init must come before use; after release, most calls return without effect.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaService;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.basesdk.common.utils.LogUtils;

import java.util.ArrayList;

public class VTAudioCtrl implements IAudioBase {
    private static final String TAG = VTAudioCtrl.class.getSimpleName();
    /**
     * Category codes reported to IAudioStateListener callbacks; they are separate from the item
     * type codes used to pick a channel.
     */
    public static final int TYPE_SYS_AUDIO = 1;
    public static final int TYPE_PAGE_READING_AUDIO = 2;
    public static final int TYPE_PAGE_FINGER_AUDIO = 3;

    private AudioWrapper mAudioWrapper;

    /**
     * 音频监听器list
     */
    private ArrayList<IAudioStateListener> mAudioListeners;

    /**
     * 主线程回调
     */
    private Handler mMainUiHandler;

    /**
     * 模块音频内部监听
     */
    private AudioInnerListener mAudioInnerListener;

    /**
     * 喜马拉雅音频播放服务包装器
     */
    private HimalayaService mHimalayaService;

    /**
     * Holds only reading-type page audio so that replayPageAudio can restart it; cleared on init,
     * release and releasePageAudio.
     */
    @Nullable
    private PageAudio mCurrentPageAudio;

    private static class SingletonHolder {
        private static final VTAudioCtrl sInstance = new VTAudioCtrl();
    }

    public static VTAudioCtrl getInstance() {
        return SingletonHolder.sInstance;
    }

    private VTAudioCtrl() {
        // The list is created here rather than in init, so listeners registered before init are
        // kept; release empties it and init does not refill it.
        mAudioListeners = new ArrayList<>(20);
    }

    @Override
    public void init(Context context) {
        // Everything that release tears down is rebuilt here, so init after release restores a
        // working controller, though listeners must be registered again.
        mMainUiHandler = new Handler(Looper.getMainLooper());
        mAudioInnerListener = new AudioInnerListener();
        mAudioWrapper = new AudioWrapper();
        mAudioWrapper.init(context);
        mAudioWrapper.setVoiceListener(mAudioInnerListener);
        mHimalayaService = new HimalayaService();
        this.mCurrentPageAudio = null;
    }

    @Override
    public synchronized void release() {
        // The wrapper is released before the handler is cleared, which detaches the voice listener
        // that posts to that handler.
        if (mAudioWrapper != null) {
            mAudioWrapper.release();
        }
        mAudioWrapper = null;

        mAudioListeners.clear();

        if (mMainUiHandler != null) {
            // A null token removes every listener dispatch still queued on the main thread.
            mMainUiHandler.removeCallbacksAndMessages(null);
            mMainUiHandler = null;
        }

        if (mHimalayaService != null) {
            mHimalayaService.cancelAll();
        }

        this.mCurrentPageAudio = null;
    }

    public void registerAudioStateListener(@NonNull IAudioStateListener listener) {
        // There is no duplicate check: a listener added twice is called twice per event, and each
        // unRegister call removes a single occurrence.
        mAudioListeners.add(listener);
    }

    public void unRegisterAudioStateListener(IAudioStateListener listener) {
        mAudioListeners.remove(listener);
    }

    public synchronized void playSysAudio(AudioItem audio) {
        if (mAudioWrapper == null || audio == null) {
            return;
        }

        LogUtils.i(TAG, "audio: " + audio);
        // Only voice items (type 1) face the priority check; bgm, effect and click items play
        // regardless. Example: with a priority-5 voice item playing, a type-1 item of priority 3
        // is dropped, while one of priority 5 or higher plays.
        if (audio.getType() == 1 && !checkPriorityAvailable(audio.getPriority())) {
            LogUtils.v(TAG, "priority is bellow current priority, can't play");
            return;
        }

        // A view-click item leaves the reported category unchanged, so voice events from a page
        // reading keep being reported as page reading.
        if (audio.getType() != 4) {
            mAudioInnerListener.setType(TYPE_SYS_AUDIO);
        }

        playAudiosTruly(audio);
    }

    public synchronized void playSysAudios(AudioItem[] audios) {
        if (mAudioWrapper == null) {
            return;
        }

        if (audios == null || audios.length == 0) {
            return;
        }

        // The batch is all-or-nothing: if any type-1 item fails the priority check, the method
        // returns before any item in the array is played.
        boolean onlyViewClick = true;
        for (AudioItem audio : audios) {
            if (audio.getType() == 1 && !checkPriorityAvailable(audio.getPriority())) {
                return;
            }
            if (audio.getType() != 4) {
                onlyViewClick = false;
            }
        }

        if (!onlyViewClick) {
            mAudioInnerListener.setType(TYPE_SYS_AUDIO);
        }
        // Each item is sent as its own one-item queue, so two items of the same type replace each
        // other and only the later one remains queued on that channel.
        for (AudioItem audio : audios) {
            playAudiosTruly(audio);
        }
    }

    public synchronized void playPageAudio(@NonNull PageAudio pageAudio) {
        if (mAudioWrapper == null) {
            return;
        }

        // The check runs against the voice item still playing, before stopAllAudios resets
        // priorities to 0, so a page audio cannot interrupt a higher-priority voice.
        if (!checkPriorityAvailable(pageAudio.priority)) {
            LogUtils.w(TAG, "priority bellow current priority, can't play");
            return;
        }

        // Finger-type page audio is not remembered, so replayPageAudio restarts only the last
        // reading audio.
        if (pageAudio.type == TYPE_PAGE_READING_AUDIO) {
            mCurrentPageAudio = pageAudio;
        }

        // Stopping first cancels pending delayed starts and resets each stopped channel's priority
        // to 0; the view-click channel is not stopped.
        stopAllAudios();

        // The category is set before any item starts, so the voice channel's first onPrepared is
        // reported under this page type.
        mAudioInnerListener.setType(pageAudio.type);

        // 自动播放的顺序，bgm > voice > effect
        playAudiosTruly(pageAudio.bgmItems, 2);
        playAudiosTruly(pageAudio.voiceItems, 1);
        playAudiosTruly(pageAudio.effectItems, 3);
    }

    public synchronized void stopAllAudios() {
        if (mAudioWrapper != null) {
            mAudioWrapper.stopAllAudios();
        }
    }

    /**
     * Only the voice channel moves to another item; bgm and effect keep playing.
     */
    public void nextAllAudio() {
        if (mAudioWrapper != null) {
            mAudioWrapper.nextAllAudio();
        }
    }

    public void preAllAudio() {
        if (mAudioWrapper != null) {
            mAudioWrapper.preAllAudio();
        }
    }

    public void pauseAllAudios() {
        if (mAudioWrapper != null) {
            mAudioWrapper.pauseAllAudios();
        }
    }

    public void resumeAllAudios() {
        if (mAudioWrapper != null) {
            mAudioWrapper.resumeAllAudios();
        }
    }

    /**
     * The replay goes through playPageAudio again, so it faces the priority check again and
     * re-stops the channels.
     */
    public void replayPageAudio() {
        if (mCurrentPageAudio != null) {
            playPageAudio(mCurrentPageAudio);
        }
    }

    public void releasePageAudio() {
        mCurrentPageAudio = null;
    }

    public boolean isVoicePlaying() {
        // A voice item still waiting on its start delay counts as playing, because the player also
        // checks its countdown.
        if (mAudioWrapper != null) {
            return mAudioWrapper.isVoicePlaying();
        }
        return false;
    }

    public synchronized boolean isAllStopButBgm() {
        // Returns false before init or after release, so a caller waiting for silence sees the
        // channels as busy.
        if (mAudioWrapper != null) {
            return mAudioWrapper.isAllAudiosStopButBgm();
        }
        return false;
    }

    public int getCurrentVoiceType() {
        // Returns the category set most recently, which persists after playback ends; 0 only
        // before init.
        if (mAudioInnerListener != null) {
            return mAudioInnerListener.getType();
        }
        return 0;
    }

    public void getHimalayaAudio(String albumId, String name, @Nullable HimalayaAudioCallback callback) {
        // Relies on init having created mHimalayaService; the device ID from VTBaseSDKManager is
        // added to each request.
        mHimalayaService.getHimalayaAudio(albumId, name, VTBaseSDKManager.getInstance().getDeviceID(), callback);
    }

    private boolean checkPriorityAvailable(int priority) {
        LogUtils.i(TAG, "priority=" + priority + ", curPriority=" + mAudioWrapper.getCurrentVoicePriority());
        // Equal priority passes, so a new item can replace a playing one of the same priority. An
        // idle or stopped voice channel reports 0, which any non-negative priority passes.
        return priority >= mAudioWrapper.getCurrentVoicePriority();
    }

    /**
     * 播放音频资源，并带有模块分类监听器管理
     *
     * @param audio 音频数据
     */
    private void playAudiosTruly(AudioItem audio) {
        if (audio == null) {
            return;
        }

        if (mAudioWrapper == null) {
            return;
        }

        AudioItem[] audioItems = new AudioItem[]{audio};
        // The item's own type picks the channel, so a single call path serves voice, bgm, effect
        // and click items.
        playAudiosTruly(audioItems, audio.getType());
    }

    /**
     * 播放音频资源，并带有模块分类监听器管理
     *
     * @param audios 音频数据
     * @param type   播放音频类型
     */
    private void playAudiosTruly(@Nullable AudioItem[] audios, int type) {
        if (audios == null || audios.length == 0) {
            return;
        }

            if (mAudioWrapper != null) {
                // Type codes outside 1 to 4 match no case and are ignored without any log.
                switch (type) {
                    case 2:
                        mAudioWrapper.playBgmAudio(audios);
                        break;
                    case 1:
                        mAudioWrapper.playVoiceAudio(audios);
                        break;
                    case 3:
                        mAudioWrapper.playEffectAudio(audios);
                        break;
                    case 4:
                        mAudioWrapper.playViewClickAudio(audios);
                        break;
                }
            }
    }

    private class AudioInnerListener implements IInnerAudioListener {

        /**
         * Starts as the system category, so voice events before any play call are reported as
         * system audio.
         */
        private int type = TYPE_SYS_AUDIO;

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public void onPrepared(String url, int id) {
            if (type == TYPE_PAGE_READING_AUDIO) {
                LogUtils.i(TAG, "url=" + url + ", id=" + id);
                // Tracking calls run at once, before the dispatch to listeners is posted.
                BehaviorTracker.getInstance().startPageAudio(id);
            }

            if (type == TYPE_PAGE_FINGER_AUDIO) {
                LogUtils.i(TAG,"type=" + type + "url=" + url + ", id=" + id);
                BehaviorTracker.getInstance().startFingerAudio(id);
            }

            // The category is copied now because setType may run again before the posted runnable
            // executes; listeners get the category in effect when the event arrived.
            final int startType = type;
            mMainUiHandler.post(() -> {
                try {
                    // The listener list is a plain ArrayList; the loop walks a copy of it, so a
                    // listener that unregisters during its callback does not shift the others.
                    ArrayList<IAudioStateListener> listeners = new ArrayList<>(mAudioListeners);
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onAudioStart(startType, id);
                        }
                    }
                } catch (IndexOutOfBoundsException ignore) {
                }
            });
        }

        @Override
        public void onComplete(String url, int id) {
            if (type == TYPE_PAGE_READING_AUDIO) {
                LogUtils.i(TAG,"type=" + type + "url=" + url + ", id=" + id);
                BehaviorTracker.getInstance().stopPageAudio(id);
            }

            if (type == TYPE_PAGE_FINGER_AUDIO) {
                LogUtils.i(TAG,"type=" + type + "url=" + url + ", id=" + id);
                BehaviorTracker.getInstance().stopFingerAudio(id);
            }

            final int completeType = type;
            // The voice player calls onComplete only after its whole queue finishes, so listeners
            // get one completion per play request.
            mMainUiHandler.post(() -> {
                try {
                    ArrayList<IAudioStateListener> listeners = new ArrayList<>(mAudioListeners);
                    for (int i = 0; i < listeners.size(); i++) {
                        if (listeners.get(i) != null) {
                            listeners.get(i).onAudioComplete(completeType, id);
                        }
                    }
                } catch (IndexOutOfBoundsException ignore) {
                }
            });
        }

        @Override
        public void onError(String url, int id, int code, String msg) {
            // Errors are only logged and listeners get no callback; the voice player has already
            // reset its priority to 0 before calling here.
            LogUtils.d(TAG, "url:" + url + " id:" + id + " code:" + code + " msg:" + msg);
        }
    }
}
