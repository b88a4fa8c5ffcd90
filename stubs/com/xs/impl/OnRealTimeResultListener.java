// Stand-in for the SingSound speech engine's com.xs.impl.OnRealTimeResultListener (the engine is not
// served by any registry and is not rebuilt): the engine's callbacks, as the app's
// SingSpeechAssessService implements them. They come on the engine's own thread.
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

public interface OnRealTimeResultListener {
    /** Recording of a session has begun. */
    void onBegin();

    /** Final result of a session, after stop(). */
    void onResult(JSONObject result);

    /** Intermediate result while recording, when the start config asks for feedback. */
    void onRealTimeEval(JSONObject result);

    /** The session is over: code 0, or an error code and message. */
    void onEnd(ResultBody resultBody);

    /** Input volume, 0-100. */
    void onUpdateVolume(int volume);

    /** No speech came within the allowed time after start. */
    void onFrontVadTimeOut();

    /** Speech stopped for longer than the allowed time. */
    void onBackVadTimeOut();

    /** Raw recorded audio. */
    void onRecordingBuffer(byte[] buffer, int size);

    /** The recording reached its maximum length. */
    void onRecordLengthOut();

    /** The engine is created and sessions can be started. */
    void onReady();

    /** Playback of a recording has finished. */
    void onPlayCompeleted();

    /** Recording has stopped. */
    void onRecordStop();
}
