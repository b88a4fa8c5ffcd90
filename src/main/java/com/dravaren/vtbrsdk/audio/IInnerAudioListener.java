package com.dravaren.vtbrsdk.audio;

/**
 * Playback events of one channel, with the id of the AudioItem being played.
 */
public interface IInnerAudioListener {
    void onPrepared(String url, int id);

    void onComplete(String url, int id);

    void onError(String url, int id, int code, String msg);
}
