package com.dravaren.vtbrsdk.audio.himalaya;

import androidx.annotation.Nullable;

/**
 * Looks up the Himalaya (ximalaya) audio of a picture-book page. Its request to the Himalaya
 * picture-book API (BuildConfig.HIMALAYA_URL) is not part of this SDK copy, so every lookup
 * fails; only the deprecated BookAudioWrapper asks for it.
 */
public class HimalayaService {
    public static final int ERROR_NOT_AVAILABLE = -1;

    public void getHimalayaAudio(String albumId, String name, String deviceId,
                                 @Nullable HimalayaAudioCallback callback) {
        if (callback != null) {
            callback.onGetAudioFail(ERROR_NOT_AVAILABLE, "himalaya audio is not available");
        }
    }

    /**
     * Cancels the lookups in flight; there are none.
     */
    public void cancelAll() {
    }
}
