// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.source.LoopingMediaSource: plays the
// wrapped source loopCount times in a row, then the player ends.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class LoopingMediaSource implements MediaSource {
    private final MediaSource childSource;
    private final int loopCount;

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        this.childSource = childSource;
        this.loopCount = loopCount;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return childSource.getUri();
    }

    @Override
    public DefaultDataSourceFactory getDataSourceFactory() {
        return childSource.getDataSourceFactory();
    }

    @Override
    public int getPlayCount() {
        return childSource.getPlayCount() * loopCount;
    }
}
