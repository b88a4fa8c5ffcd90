// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.ExoPlayerFactory (removed from the
// served ExoPlayer 2.14/2.19): creates the stand-in SimpleExoPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(Context context, DefaultTrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }
}
