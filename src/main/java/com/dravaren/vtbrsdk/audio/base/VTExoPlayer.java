/*
 * Wraps an ExoPlayer SimpleExoPlayer behind IVTPlayer: it turns an AudioItem into a progressive
 * media source and forwards readiness, end of playback and errors to an IPlayerListener. init must
 * run first, because it builds the player, the data source factory and a main-thread Handler.
 * Every control call goes through runOnMainThread, which runs the work directly on the main thread
 * or posts it there. Posted commands return at once, while isPlaying waits for its answer. release
 * tears down the player and clears the shared fields, after which calls from other threads are
 * dropped.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class VTExoPlayer implements IVTPlayer {

    /**
     * Not final, because the tag constructor appends a suffix to it; the result also becomes part
     * of the user agent built in init.
     */
    private String TAG=VTExoPlayer.class.getSimpleName();

    private IPlayerListener mListener;
    private DefaultDataSourceFactory mDefaultDataSourceFactory;
    private Context mContext;
    @Nullable
    private Handler mAudioHandler;
    /**
     * Set only between init and release; while it is null, runOnMainThread skips work requested
     * from other threads.
     */
    @Nullable
    private Handler mMainHandler;

    @Nullable
    private SimpleExoPlayer mExoPlayer;
    private MediaSource mMediaSource;
    private String mUrl;


    /**
     * onPlayerStateChanged fires when either playWhenReady or the playback state changes, so
     * onPrepared is reported each time a loaded source becomes ready with play requested,
     * including after resumeAudio.
     */
    private Player.EventListener playerEventListener = new Player.EventListener() {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == Player.STATE_READY && playWhenReady) {
                if (null != mListener) {
                    mListener.onPrepared(mUrl);
                }
            }
            // The end is reported only while playWhenReady is still set; the duration comes from
            // the player as a long and is narrowed to int.
            if (playbackState==Player.STATE_ENDED&&playWhenReady){
                if (null!=mListener&&mExoPlayer!=null){
                    mListener.onComplete(mUrl,(int)mExoPlayer.getDuration());
                }
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            if (null != mListener) {
                // The ExoPlaybackException type is passed as the error code, so these codes come
                // from ExoPlayer's type values.
                mListener.onError(mUrl,error.type,error.getMessage());
            }
        }
    };

    private DefaultMediaSourceEventListener defaultMediaSourceEventListener = new DefaultMediaSourceEventListener() {
        @Override
        public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            super.onMediaPeriodCreated(windowIndex, mediaPeriodId);

        }

        @Override
        public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            super.onMediaPeriodReleased(windowIndex, mediaPeriodId);
        }

        @Override
        public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            super.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            super.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            super.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        }

        @Override
        public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
            super.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
        }

        @Override
        public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
            super.onReadingStarted(windowIndex, mediaPeriodId);
        }

        @Override
        public void onUpstreamDiscarded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            super.onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData);
        }

        @Override
        public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaSourceEventListener.MediaLoadData mediaLoadData) {
            super.onDownstreamFormatChanged(windowIndex, mediaPeriodId, mediaLoadData);
        }
    };

    /**
     * For example, the tag "voice" gives TAG "VTExoPlayer-voice"; a null tag keeps the plain class
     * name.
     */
    public VTExoPlayer(String tag){
        if (tag!=null){
            TAG=TAG+"-"+tag;
        }
    }

    public VTExoPlayer(){
        this(null);
    }

    @Override
    public void init(@NonNull Context context) {
        mContext = context;
        // The player is created on the calling thread, while later commands are all sent on the
        // main thread.
        mExoPlayer = ExoPlayerFactory.newSimpleInstance(mContext, new DefaultTrackSelector());
        mExoPlayer.addListener(playerEventListener);
        mAudioHandler = new Handler(Looper.getMainLooper());
        mMainHandler=new Handler(Looper.getMainLooper());
        mDefaultDataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(mContext, TAG));
    }


    @Override
    public void setListener(IPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void playAudio(@NonNull AudioItem audio) {
        // mUrl changes on the calling thread before the play is posted, so any callback from the
        // previous source that arrives afterwards already carries the new url.
        mUrl=audio.getUrl();
        // A null default makes runOnMainThread post without waiting, so off the main thread
        // playAudio returns before preparation begins.
        runOnMainThread(() -> {
            play(audio);;
            return null;
        },null);

    }

    @Override
    public void pauseAudio() {
        runOnMainThread(()-> {
            if (null != mExoPlayer) {
                // Only playWhenReady is cleared; the loaded source and position stay, so
                // resumeAudio continues from the same point.
                mExoPlayer.setPlayWhenReady(false);
            }
            return null;
        },null);
    }

    @Override
    public void resumeAudio() {
        runOnMainThread(() -> {
            if (null != mExoPlayer) {
                mExoPlayer.setPlayWhenReady(true);
            }
            return null;
        },null);

    }

    @Override
    public void stopAudio() {
        runOnMainThread(()-> {
            if (null!=mExoPlayer){
                // stop(true) also resets the player and drops the media, so only a new playAudio
                // can start sound afterwards.
                mExoPlayer.stop(true);
            }
            return null;
        },null);
    }

    @Override
    public boolean isPlaying() {
        if (null == mExoPlayer) {
            return false;
        }
        // false as the default makes runOnMainThread block this thread until the main thread has
        // run checkPlaying; an interrupt yields false.
        Boolean result=runOnMainThread(this::checkPlaying,false);
        return result==null?false:result;
    }

    @Override
    public void release() {
        // Off the main thread this is only posted, and the fields below are cleared at once;
        // clearing mMainHandler does not cancel the runnable already posted.
        runOnMainThread(()-> {
            releaseMedia();
            return null;
        },null);
        mContext=null;
        mUrl=null;
        mListener=null;
        mAudioHandler=null;
        mMainHandler=null;
    }

    /**
     * Builds a new source on every call and prepares it with playWhenReady already set, so sound
     * starts as soon as the player is ready; prepare replaces any earlier source.
     */
    private void play(AudioItem audio){
        if (null==mExoPlayer){
            return;
        }
        Uri uri=generateUri(audio.getUrl(),audio.getSrcType());
        mMediaSource=new ProgressiveMediaSource.Factory(mDefaultDataSourceFactory).createMediaSource(uri);
        mExoPlayer.setPlayWhenReady(true);
        if (audio.isLoop()){
            // The loop count is 3, so a looping item plays three times in a row, then ends and
            // reports onComplete once.
            LoopingMediaSource loopingMediaSource=new LoopingMediaSource(mMediaSource,3);
            mExoPlayer.prepare(loopingMediaSource);
        }else {
            mExoPlayer.prepare(mMediaSource);
        }
    }

    private boolean checkPlaying(){
        if (null == mExoPlayer) {
            return false;
        }
        // Buffering, idle and ended states count as not playing even when playWhenReady is true.
        if (mExoPlayer.getPlaybackState() == Player.STATE_READY && mExoPlayer.getPlayWhenReady()) {
            return true;
        }
        return false;
    }

    private void releaseMedia(){
        if (null == mExoPlayer) {
            return;
        }
        // A released player cannot be reused; nulling it sends later calls down their null
        // branches until init builds a new one.
        mExoPlayer.release();
        mExoPlayer = null;
        mMediaSource = null;
        mDefaultDataSourceFactory = null;
    }

    private boolean isMainThread(){
        // Compares loopers, so a thread without a looper, whose myLooper is null, counts as not
        // main.
        return Looper.getMainLooper()==Looper.myLooper();
    }

    @Nullable
    private <T> T runOnMainThread(MethodWrapper<T> method,T defaultValue){
        if (isMainThread()){
            return method.invoke();
        }else {
            if (mMainHandler!=null){
                ObjectWrapper<T> wrapper=new ObjectWrapper<>();
                CountDownLatch latch=new CountDownLatch(1);
                mMainHandler.post(()->{
                    try {
                        wrapper.set(method.invoke());
                    } finally {
                        // countDown is in finally so that a method that throws still frees the
                        // waiting caller.
                        latch.countDown();
                    }
                });
                if (defaultValue==null){
                    return null;
                }
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    // The interrupt flag is restored and defaultValue returned, although the
                    // posted method may still run later.
                    Thread.currentThread().interrupt();
                    return defaultValue;
                }
                return wrapper.get();
            }
        }
        return defaultValue;
    }

    @Nullable
    private Uri generateUri(String src, int srcType) {
        Uri uri = null;
        switch (srcType) {
            case 1:
                uri = Uri.parse("file:///android_asset/" + src);
                break;
            case 2:
                uri = Uri.fromFile(new File(src));
                break;
            case 3:
                uri = Uri.parse(src);
                break;
        }
        return uri;
    }

    /**
     * Lets runOnMainThread carry a result back from the work it runs, which a Runnable cannot.
     */
    private interface MethodWrapper<T>{
        T invoke();
    }

}
