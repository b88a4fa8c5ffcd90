// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.source.ProgressiveMediaSource: a
// single media file or stream, played once.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public final class ProgressiveMediaSource implements MediaSource {
    @Nullable
    private final Uri uri;
    private final DefaultDataSourceFactory dataSourceFactory;

    private ProgressiveMediaSource(@Nullable Uri uri, DefaultDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Nullable
    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public DefaultDataSourceFactory getDataSourceFactory() {
        return dataSourceFactory;
    }

    @Override
    public int getPlayCount() {
        return 1;
    }

    public static final class Factory {
        private final DefaultDataSourceFactory dataSourceFactory;

        public Factory(DefaultDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public ProgressiveMediaSource createMediaSource(@Nullable Uri uri) {
            return new ProgressiveMediaSource(uri, dataSourceFactory);
        }
    }
}
