// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.trackselection.DefaultTrackSelector:
// the stand-in player plays the single audio track of its source, so there is nothing to select.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public DefaultTrackSelector() {
    }
}
