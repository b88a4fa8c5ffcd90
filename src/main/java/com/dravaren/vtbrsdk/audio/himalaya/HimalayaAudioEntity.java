package com.dravaren.vtbrsdk.audio.himalaya;

/**
 * A Himalaya audio track: the URL it plays from.
 */
public class HimalayaAudioEntity {
    private String audioUrl;

    public String getAudioUrl() {
        return audioUrl;
    }
}
