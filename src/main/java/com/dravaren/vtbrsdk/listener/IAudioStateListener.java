package com.dravaren.vtbrsdk.listener;

/**
 * Voice channel state, called on the main thread. type: 1 system audio, 2 page reading, 3 finger
 * reading; id is the id of the AudioItem.
 */
public interface IAudioStateListener {
    void onAudioStart(int type, int id);

    void onAudioComplete(int type, int id);
}
