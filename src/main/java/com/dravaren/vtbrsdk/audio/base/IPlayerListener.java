package com.dravaren.vtbrsdk.audio.base;

/**
 * Events of one IVTPlayer; duration is in milliseconds.
 */
public interface IPlayerListener {
    void onPrepared(String url);

    void onError(String url, int code, String msg);

    void onComplete(String url, int duration);
}
