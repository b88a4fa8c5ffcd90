package com.dravaren.vtbrsdk.recognize;

/**
 * Where page audio comes from: 1 the downloaded local resources, 2 online URLs from the
 * recognition result. The SDK plays local resources.
 */
public class PlayMode {
    private static final int PLAY_MODE_LOCAL = 1;

    public static int getPlayMode() {
        return PLAY_MODE_LOCAL;
    }
}
