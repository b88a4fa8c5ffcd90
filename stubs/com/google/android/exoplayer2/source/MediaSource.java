// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.source.MediaSource: what the
// stand-in SimpleExoPlayer plays, i.e. one URI opened through a DefaultDataSourceFactory, played
// getPlayCount() times in a row.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

public interface MediaSource {

    @Nullable
    Uri getUri();

    DefaultDataSourceFactory getDataSourceFactory();

    /**
     * How many times the media plays before the player reaches STATE_ENDED.
     */
    int getPlayCount();

    /**
     * Identifies a media period in MediaSourceEventListener callbacks; the stand-in player sends
     * none.
     */
    final class MediaPeriodId {
    }
}
