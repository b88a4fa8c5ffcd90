// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.Player (the served ExoPlayer
// 2.14/2.19 no longer match VTExoPlayer): the playback states and the EventListener the stand-in
// SimpleExoPlayer reports to.
package com.google.android.exoplayer2;

public interface Player {
    /** No media prepared, stopped, or failed. */
    int STATE_IDLE = 1;
    /** Media being prepared. */
    int STATE_BUFFERING = 2;
    /** Media prepared; it plays while playWhenReady is true. */
    int STATE_READY = 3;
    /** The media (with all its loops) has played to its end. */
    int STATE_ENDED = 4;

    interface EventListener {
        /**
         * Called when the playback state or playWhenReady changes.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);
    }
}
