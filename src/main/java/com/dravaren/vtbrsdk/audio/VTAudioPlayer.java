/*
 * Plays one channel's queue of AudioItems through an IVTPlayer and honours each item's start time
 * by scheduling it on a CountDownTask. playAudios replaces the queue and starts its first item;
 * each completion from the underlying player advances to the next item, and only after the last
 * one does the listener receive onComplete. The priority of the item that is actually playing is
 * tracked and reset to 0 on stop, error or end of queue, and the controller compares new requests
 * against it.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravaren.basesdk.common.CountDownTask;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.IPlayerListener;
import com.dravaren.vtbrsdk.audio.base.IVTPlayer;
import com.dravaren.vtbrsdk.audio.base.VTExoPlayer;
import com.dravaren.basesdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class VTAudioPlayer implements IAudioBase, IPlayerListener {
    private static final int PER_SECOND = 1000;
    /**
     * This is an instance field so that the constructor can append the channel name, for example
     * "-voice".
     */
    private String TAG = VTAudioPlayer.class.getSimpleName();

    private IVTPlayer mPlayer;

    /**
     * 音频播放状态回调
     */
    private IInnerAudioListener mListener;

    /**
     * 优先级
     */
    private int mPriority;

    /**
     * 音频id
     */
    private int mAudioId;

    private final Object audioQueueLock = new Object();

    @NonNull
    private List<AudioItem> listAudios;

    private int audioIndex;

    /**
     * Set by nextAudio so that the chosen item starts at once instead of waiting out its start
     * delay; cleared whenever preparePlay plays directly.
     */
    private boolean isClick;

    /**
     * Holds the start time of the last item that began playing, in getStartTime units, and is the
     * base for the next item's delay.
     */
    private float mLastAudioStartAt;

    private CountDownTask mCountDownTask;

    VTAudioPlayer(String name) {
        listAudios = new ArrayList<>();
        audioIndex = 0;
        isClick = false;
        if (name != null) {
            TAG += "-" + name;
        }
        mPriority = 0;
        mPlayer = new VTExoPlayer(name);
        mPlayer.setListener(this);
        mCountDownTask = new CountDownTask();
    }

    VTAudioPlayer() {
        this(null);
    }

    @Override
    public void init(Context context) {
        mPlayer.init(context);
        mPriority = 0;
    }

    @Override
    public void release() {
        mCountDownTask.cancel();
        mPlayer.release();
        mPriority = 0;
        listAudios.clear();
    }

    int getPriority() {
        return mPriority;
    }


    void playAudios(@NonNull AudioItem[] audios) {
        synchronized (this.audioQueueLock) {
            if (audios.length == 0) {
                LogUtils.e(TAG, "audios is empty");
                return;
            }
            // Resetting the base makes the first item's delay equal its own start time: a start
            // time of 2 gives 2 * 1000.
            mLastAudioStartAt = 0;
            listAudios.clear();
            this.audioIndex = 0;
            listAudios.addAll(Arrays.asList(audios));
            AudioItem audio = this.listAudios.get(audioIndex);
            preparePlay(audio, 0);
        }
    }

    /**
     * 准备播放指定的audio
     */
    private void preparePlay(AudioItem audio, int lastAudioDuration) {
        if (audio == null) {
            LogUtils.d(TAG, "audio == null");
            return;
        }

        // delay = startTime*1000 - (lastAudioDuration + previous startTime*1000). Example: the
        // previous item started at 2 and lasted 1500, and the next one starts at 5, so 5000 -
        // (1500 + 2000) = 1500.
        long delay = (long) (audio.getStartTime() * PER_SECOND - (lastAudioDuration + mLastAudioStartAt * PER_SECOND));
        // Items with a start time of 0 or less play at once and ignore the computed delay.
        if (audio.getStartTime() > 0) {
            if (this.isClick) {
                this.isClick = false;
                playAudioTruly(audio);
            } else {
                // The countdown holds the pending start, which is why pause, resume, stop and
                // isPlaying all act on it as well.
                mCountDownTask.start(delay, () -> playAudioTruly(audio));
            }
        } else {
            this.isClick = false;
            playAudioTruly(audio);
        }

    }

    private void playAudioTruly(AudioItem audio) {
        // State changes only when the item really starts, so mPriority reflects what is playing,
        // not what is still waiting.
        mLastAudioStartAt = audio.getStartTime();
        mPriority = audio.getPriority();
        mAudioId = audio.getId();
        mPlayer.playAudio(audio);
    }

    void pauseAudio() {
        mCountDownTask.pause();
        mPlayer.pauseAudio();
    }

    void resumeAudio() {
        mCountDownTask.resume();
        mPlayer.resumeAudio();
    }

    void preAudio() {
        mPlayer.stopAudio();
        mCountDownTask.cancel();
        if (this.listAudios.size() == 0) {
            this.audioIndex = 0;
            return;
        }
        // isClick is not set here, so the earlier item waits out its start delay again, measured
        // from the item that started last.
        this.audioIndex--;
        if (this.audioIndex < 0) {
            this.audioIndex = 0;
        }
        AudioItem audio = this.listAudios.get(audioIndex);

        preparePlay(audio, 0);
    }

    void nextAudio() {
        mPlayer.stopAudio();
        mCountDownTask.cancel();
        if (this.listAudios.size() == 0) {
            this.audioIndex = 0;
            return;
        }
        this.audioIndex++;
        // On the last item the index stays where it is, so calling next on the final item restarts
        // that same item.
        if (this.audioIndex == this.listAudios.size()) {
            this.audioIndex -= 1;
        }

        this.isClick = true;

        AudioItem audio = this.listAudios.get(audioIndex);

        preparePlay(audio, 0);
    }

    void stopAudio() {
        mPlayer.stopAudio();
        mCountDownTask.cancel();
        mPriority = 0;
    }


    boolean isPlaying() {
        return mPlayer != null && mCountDownTask != null && (mPlayer.isPlaying() || mCountDownTask.isRunning());
    }

    public void setListener(IInnerAudioListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onPrepared(String url) {
        if (this.mListener != null) {
            this.mListener.onPrepared(url, this.mAudioId);
        }
    }

    @Override
    public void onError(String url, int code, String msg) {
        mPriority = 0;
        if (this.mListener != null) {
            this.mListener.onError(url, this.mAudioId, code, msg);
        }
    }

    @Override
    public void onComplete(String url, int duration) {
        synchronized (this.audioQueueLock) {
            // Only the end of the queue reaches the listener, so items in the middle produce
            // onPrepared but no onComplete.
            if (this.audioIndex + 1 == this.listAudios.size()) {
                mPriority = 0;
                if (this.mListener != null) {
                    this.mListener.onComplete(url, this.mAudioId);
                }
                return;
            }
            this.audioIndex += 1;
            AudioItem audio = this.listAudios.get(audioIndex);
            if (audio != null) {
                // The finished item's duration feeds into the next delay, which keeps start times
                // relative to the queue's own timeline.
                this.preparePlay(audio, duration);
            }
        }
    }
}
