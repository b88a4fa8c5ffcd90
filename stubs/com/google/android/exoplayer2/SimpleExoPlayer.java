// Stand-in for ExoPlayer 2.10's com.google.android.exoplayer2.SimpleExoPlayer (the served ExoPlayer
// 2.14/2.19 no longer match VTExoPlayer): plays a MediaSource through android.media.MediaPlayer and
// reports STATE_BUFFERING / STATE_READY / STATE_ENDED / STATE_IDLE and errors to its
// Player.EventListeners. Use it from one thread with a Looper (VTExoPlayer uses the main thread);
// the MediaPlayer calls back on that Looper.
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleExoPlayer {
    /** file:///android_asset/name: a file of the app's assets. */
    private static final String ASSET_PATH_PREFIX = "/android_asset/";
    /** rawresource:///id: a raw resource of the app (R.raw.x). */
    private static final String SCHEME_RAW_RESOURCE = "rawresource";

    private final Context context;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    @Nullable
    private MediaPlayer mediaPlayer;
    private int playbackState = Player.STATE_IDLE;
    private boolean playWhenReady;
    /** Plays still to go after the current one (LoopingMediaSource). */
    private int remainingPlays;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /**
     * Plays when ready, or pauses. Listeners hear the change, as with a state change.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (mediaPlayer != null && playbackState == Player.STATE_READY) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else {
                mediaPlayer.pause();
            }
        }
        notifyStateChanged();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    /**
     * Duration of one play of the media in ms, or -1 before the media is ready.
     */
    public long getDuration() {
        if (mediaPlayer == null || (playbackState != Player.STATE_READY && playbackState != Player.STATE_ENDED)) {
            return -1;
        }
        return mediaPlayer.getDuration();
    }

    /**
     * Drops the current media and starts preparing mediaSource; playback starts once it is ready
     * if playWhenReady is set.
     */
    public void prepare(MediaSource mediaSource) {
        releasePlayer();
        remainingPlays = mediaSource.getPlayCount() - 1;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setOnPreparedListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            if (playWhenReady) {
                mp.start();
            }
            setState(Player.STATE_READY);
        });
        player.setOnCompletionListener(mp -> {
            if (mp != mediaPlayer) {
                return;
            }
            if (remainingPlays > 0) {
                remainingPlays--;
                mp.seekTo(0);
                mp.start();
            } else {
                setState(Player.STATE_ENDED);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp == mediaPlayer) {
                fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                        "MediaPlayer error what=" + what + ", extra=" + extra, null));
            }
            // Handled: no completion follows the error.
            return true;
        });
        setState(Player.STATE_BUFFERING);
        try {
            setDataSource(player, mediaSource.getUri(), mediaSource.getDataSourceFactory());
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE,
                    "cannot open " + mediaSource.getUri() + ": " + e.getMessage(), e));
        }
    }

    /**
     * Stops playback and goes back to STATE_IDLE; the media is dropped either way (reset or not),
     * so the next play needs prepare.
     */
    public void stop(boolean reset) {
        releasePlayer();
        setState(Player.STATE_IDLE);
    }

    public void release() {
        releasePlayer();
        listeners.clear();
        playbackState = Player.STATE_IDLE;
    }

    private void setDataSource(MediaPlayer player, @Nullable Uri uri, DefaultDataSourceFactory factory)
            throws IOException {
        if (uri == null) {
            throw new IOException("no uri");
        }
        String scheme = uri.getScheme();
        String path = uri.getPath();
        if (SCHEME_RAW_RESOURCE.equals(scheme)) {
            int resId = Integer.parseInt(uri.getLastPathSegment());
            try (AssetFileDescriptor afd = factory.getContext().getResources().openRawResourceFd(resId)) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
        } else if ("file".equals(scheme) && path != null && path.startsWith(ASSET_PATH_PREFIX)) {
            String assetName = path.substring(ASSET_PATH_PREFIX.length());
            try (AssetFileDescriptor afd = factory.getContext().getAssets().openFd(assetName)) {
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            }
        } else if (scheme == null || "file".equals(scheme)) {
            player.setDataSource(path);
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", factory.getUserAgent());
            player.setDataSource(factory.getContext(), uri, headers);
        }
    }

    private void fail(ExoPlaybackException error) {
        releasePlayer();
        setState(Player.STATE_IDLE);
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerError(error);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            MediaPlayer player = mediaPlayer;
            mediaPlayer = null;
            player.release();
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        playbackState = state;
        notifyStateChanged();
    }

    private void notifyStateChanged() {
        for (Player.EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }
}
