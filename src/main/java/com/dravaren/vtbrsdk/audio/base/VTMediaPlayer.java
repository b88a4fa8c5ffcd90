/*
 * Plays AudioItems through MediaPlayer and runs each player operation on its own HandlerThread, so
 * callers do not wait. playAudio posts a stop of the current player followed by the new play, and
 * because the looper runs messages in order, the old player is handed to release before the new
 * one is built. Progress is tracked in the private PlayerState field mState, which isPlaying and
 * the pause and resume tasks read. Finished or failed players are released on a single-thread
 * executor.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Deprecated
public class VTMediaPlayer implements IVTPlayer, MediaPlayer.OnPreparedListener,
                                    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    private static final String TAG=VTMediaPlayer.class.getSimpleName();

    public static final int ERROR_URL_INVALID = -1, ERROR_INITIALIZE = -2, ERROR_RELEASE = -3, ERROR_CHECK_PLAYING = -4, ERROR_AUDIOS_EMPTY = -5,
            ERROR_MEDIA_ONERROR = -6;

    private IPlayerListener mListener;
    private AssetManager mAssertMgr;
    /**
     * Written on the handler thread and in player callbacks; isPlaying reads it from the caller's
     * thread.
     */
    private PlayerState mState;
    private MediaPlayer mMediaPlayer;
    private String mUrl;
    /**
     * A single worker, so releases run one at a time in submission order, off the handler thread.
     */
    private ExecutorService mCachedThreadPool;
    private HandlerThread mHandlerThread;
    private Handler mAudioHandler;
    private Context mContext;



    @Override
    public void init(Context context) {
        mContext = context;
        mAssertMgr=mContext.getAssets();
        mCachedThreadPool=Executors.newSingleThreadExecutor();
        // The looper of this thread serialises the play, pause, resume and stop tasks; init must
        // run before any of them is posted.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mAudioHandler = new Handler(mHandlerThread.getLooper());
    }


    @Override
    public synchronized void playAudio(@NonNull AudioItem audio) {
        String url=audio.getUrl();
        // An empty url is rejected on the caller's thread before anything is queued, so current
        // playback continues.
        if (TextUtils.isEmpty(url)) {
            if (mListener != null) {
                mListener.onError(url, ERROR_URL_INVALID, "url is invalid");
            }
            return;
        }
        stopAudio();
        LogUtils.d(TAG, "stop finish");
        mAudioHandler.post(() -> play(audio));
    }

    @Override
    public synchronized void pauseAudio() {
        mAudioHandler.post(()-> {
            // The state is checked when the task runs, so a pause queued right after playAudio is
            // checked only after the synchronous prepare and start in play have finished.
            if (mMediaPlayer != null && isPlaying()) {
                mMediaPlayer.pause();
                mState = PlayerState.PAUSED;
            }
        });
    }

    @Override
    public synchronized void resumeAudio() {
        mAudioHandler.post(()-> {
            if (mState == PlayerState.PAUSED && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
                mState = PlayerState.PLAYING;
            }
        });
    }

    @Override
    public synchronized void stopAudio() {
        // Clearing the queue first drops any pending play, pause or resume, so this stop runs
        // ahead of everything posted later.
        mAudioHandler.removeCallbacksAndMessages(null);
        mAudioHandler.post(() -> {
            if (mMediaPlayer != null) {
                try {
                    // stop is called only while playing; an IllegalStateException from the player
                    // is swallowed so release still happens.
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                } catch (IllegalStateException e) {
                    // 播放器状态异常时忽略,继续释放资源
                }
                mState = PlayerState.STOPPED;
                // STOPPED is set first so the RELEASED check in releaseMediaPlayer lets this
                // release through.
                releaseMediaPlayer(mMediaPlayer);
            }
        });
    }

    @Override
    public synchronized boolean isPlaying() {
        // Reads only the tracked state and never queries the MediaPlayer.
        return mState == PlayerState.PLAYING;
    }

    @Override
    public void setListener(IPlayerListener listener) {
        mListener=listener;
    }

    @Override
    public void release() {
        mAssertMgr=null;
        // The order matters: stopAudio's task and then the shutdown task are queued behind it, so
        // the stop's release is submitted to the executor before shutdown stops it taking new
        // work.
        mAudioHandler.removeCallbacksAndMessages(null);
        stopAudio();
        mAudioHandler.post(mCachedThreadPool::shutdown);
        // From here on, init has to run again before any other call, because each of them posts to
        // this handler.
        mAudioHandler=null;
        // quitSafely() ends the looper after the messages already queued on it have run.
        mHandlerThread.quitSafely();
        mHandlerThread=null;
    }

    private void play(AudioItem audio){
        // Created on the handler thread, so MediaPlayer delivers the listener callbacks below on
        // that thread's looper.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mUrl=audio.getUrl();

        LogUtils.d(TAG, "init finish");
        //恢复到未初始化的状态
        mMediaPlayer.reset();
        mState = PlayerState.IDLE;
        try {
            //使用由url指定音频文件数据资源,类型1为assets资源
            if (audio.getSrcType()==1) {
                if (mAssertMgr == null) {
                    return;
                }
                //AssetManager.openFd()仅适用非压缩资源
                AssetFileDescriptor fileDescriptor = mAssertMgr.openFd(audio.getUrl());
                // The finally closes the descriptor whether or not setDataSource throws.
                try {
                    mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                            fileDescriptor.getLength());
                } finally {
                    fileDescriptor.close();
                }
            } else {
                mMediaPlayer.setDataSource(audio.getUrl());
            }
            LogUtils.d(TAG, "setDataSource finish");

            //此时可以调用prepare方法
            mState = PlayerState.INITIALIZED;

            mMediaPlayer.setLooping(audio.isLoop());
        } catch (IOException ex) {
            ex.printStackTrace();
            if (mListener != null) {
                mListener.onError(audio.getUrl(), ERROR_INITIALIZE, "initialize occur exception");
            }
            return;
        }

        mState = PlayerState.PREPARING;
        //同步prepare，准备完成后直接开始播放
        try {
            // prepare blocks the handler thread, so queued tasks wait until preparation finishes
            // or fails.
            mMediaPlayer.prepare();
            mState = PlayerState.PREPARED;

            //play
            mMediaPlayer.start();
            LogUtils.d(TAG, "prepare and start finish");
            mState = PlayerState.PLAYING;
        } catch (IOException e) {
            e.printStackTrace();
            // ERROR is set before the release so the RELEASED check does not skip this player.
            mState = PlayerState.ERROR;
            releaseMediaPlayer(mMediaPlayer);
            if (mListener != null) {
                mListener.onError(audio.getUrl(), ERROR_INITIALIZE, "prepare occur exception");
            }
        }

    }


    @Override
    public void onPrepared(MediaPlayer mp) {
        if (null != mListener) {
            mListener.onPrepared(mUrl);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mState = PlayerState.COMPLETED;
        // The duration is read before the player is handed off for release.
        int duration = mp.getDuration();
        releaseMediaPlayer(mp);
        if (null != mListener) {
            mListener.onComplete(mUrl,duration);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = PlayerState.ERROR;
        if (null != mListener) {
            mListener.onError(mUrl,what,String.valueOf(extra));
        }
        return false;
    }

    private synchronized void releaseMediaPlayer(MediaPlayer mp) {
        LogUtils.d(TAG, "mState=" + mState + ", check=" + (mp== null));
        //当MediaPlayer实例没有初始化时，调用MediaPlayer的任何方法都会导致IllegalStateException异常
        if (mState == PlayerState.RELEASED) {
            return;
        }

        //在后台线程中释放播放器
        final MediaPlayer[] temp = {mp};
        mCachedThreadPool.execute(() -> {
            if (temp[0] != null) {
                try {
                    temp[0].release();//调用stop或complete后,调用该方法
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    if (mListener != null) {
                        mListener.onError(mUrl, ERROR_RELEASE, "release occur exception");
                    }
                } finally {
                    temp[0] = null;//help GC
                }
            }
        });
        // Set when the task is queued, not when the release has finished.
        mState = PlayerState.RELEASED;
    }

    private enum PlayerState{
        IDLE,                 //起始
        INITIALIZED,          //初始化
        PREPARING,            //准备中
        PREPARED,             //已准备
        PLAYING,              //播放中
        PAUSED,               //暂停
        STOPPED,              //停止
        COMPLETED,            //播放完毕
        RELEASED,             //释放
        ERROR,                //播放错误
    }

}
