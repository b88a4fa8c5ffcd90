package com.dravaren.vtbrsdk.audio;

import android.content.Context;

/**
 * Lifecycle shared by the audio controller, the channel wrapper and each channel player.
 */
public interface IAudioBase {
    void init(Context context);

    void release();
}
