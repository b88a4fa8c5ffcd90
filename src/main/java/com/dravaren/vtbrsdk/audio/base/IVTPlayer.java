package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;

/**
 * One audio player playing one AudioItem at a time.
 */
public interface IVTPlayer {
    void init(Context context);

    void setListener(IPlayerListener listener);

    void playAudio(AudioItem audio);

    void pauseAudio();

    void resumeAudio();

    void stopAudio();

    boolean isPlaying();

    void release();
}
