/*
 * Receives the result of a Himalaya audio lookup: the entity on success, or an error code and
 * message on failure.
 */
package com.dravaren.vtbrsdk.audio.himalaya;

/**
 * Result of HimalayaService.getHimalayaAudio.
 */
public interface HimalayaAudioCallback {
    void onGetAudioSuccess(HimalayaAudioEntity himalayaAudioEntity);

    void onGetAudioFail(int code, String msg);
}
