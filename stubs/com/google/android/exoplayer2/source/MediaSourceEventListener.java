// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.source.MediaSourceEventListener: only
// the two event payload types VTExoPlayer names. The stand-in player sends no media source events.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {

    final class LoadEventInfo {
    }

    final class MediaLoadData {
    }
}
