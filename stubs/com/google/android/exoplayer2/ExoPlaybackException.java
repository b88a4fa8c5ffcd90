// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.ExoPlaybackException (the served
// ExoPlayer 2.14/2.19 no longer match VTExoPlayer): the error the stand-in SimpleExoPlayer reports
// to Player.EventListener.onPlayerError, with its type.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
    /**
     * The media could not be loaded or played (bad source, unsupported or broken file).
     */
    public static final int TYPE_SOURCE = 0;

    public final int type;

    ExoPlaybackException(int type, String message, Throwable cause) {
        super(message, cause);
        this.type = type;
    }
}
