/*
 * Plays one audio source at a time through a new MediaPlayer that play prepares synchronously and
 * starts, and reports failures to an IPlayerListener. Each play first stops the current player,
 * then moves mState through IDLE, INITIALIZED, PREPARING, PREPARED and PLAYING. Pause, resume and
 * isPlaying go by that field rather than asking the player. Stopping and natural completion both
 * pass the player to releaseMediaPlayer, which releases it on a single background thread and marks
 * the state RELEASED.
 */
package com.dravaren.vtbrsdk.audio.base;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 通过{@link MediaPlayer}播放音频文件
 */
@Deprecated
public class BasePlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = BasePlayer.class.getSimpleName();
    /**
     * 1秒钟
     */
    protected final static int PER_SECOND = 1000;
    /**
     * 音频播放回调
     */
    protected IPlayerListener mListener;
    /**
     * 播放状态,-1表示url为空或异常,-2表示初始化异常,-3表示资源释放异常,-4表示判断是否正在播放异常
     */
    public static final int ERROR_URL_INVALID = -1, ERROR_INITIALIZE = -2, ERROR_RELEASE = -3, ERROR_CHECK_PLAYING = -4, ERROR_AUDIOS_EMPTY = -5,
            ERROR_MEDIA_ONERROR = -6;
    /**
     * 播放状态,0起始状态 1初始化 2准备中 3已准备 4播放中 5暂停 6停止 7播放完毕 8释放 9播放出错
     */
    public static final int IDLE = 0, INITIALIZED = 1, PREPARING = 2, PREPARED = 3, PLAYING = 4, PAUSED = 5, STOPPED = 6,
            COMPLETED = 7, RELEASED = 8, ERROR = 9;
    /**
     * 当前播放状态
     */
    protected int mState;
    /**
     * Null until the first play; each play replaces it with a new instance while the previous one
     * is released in the background.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Needed for local playback; while it is null, a local play returns ERROR_URL_INVALID before
     * any data source is set.
     */
    private AssetManager mAssertMgr = null;
    /**
     * A single worker, so release calls run one at a time, in the order they were submitted and
     * off the caller's thread.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();
    /**
     * 当前播放的音频路径,用于回调
     */
    protected String mUrl;

    protected BasePlayer() {

    }

    /**
     * 设置音频播放回调
     *
     * @param playerListener {@link IPlayerListener}
     */
    public void setListener(IPlayerListener playerListener) {
        mListener = playerListener;
    }


    /**
     * 开始播放音频
     *
     * @param url     音频文件路径
     * @param looping 是否循环播放
     * @param isLocal 是否本地音频
     * @return 播放结果
     */
    protected int play(String url, boolean looping, boolean isLocal) {
        LogUtils.d(TAG, "url=" + url + ", isLocal=" + isLocal);

        // A null or empty url fails at once with ERROR_URL_INVALID and leaves any current playback
        // untouched, because stop has not run yet.
        if (TextUtils.isEmpty(url)) {
            if (mListener != null) {
                mListener.onError(url, ERROR_URL_INVALID, "url is invalid");
            }
            return ERROR_URL_INVALID;
        }

        //先停止并释放资源
        stop();
        LogUtils.d(TAG, "stop finish");

        //初始化播放器
        mMediaPlayer = new MediaPlayer();
        // This object receives the new player's callbacks; mUrl is kept so the background release
        // task can name the source in its error report.
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnErrorListener(this);
        mUrl = url;

        LogUtils.d(TAG, "init finish");
        //恢复到未初始化的状态
        mMediaPlayer.reset();
        // stop has just left mState at RELEASED, so it must be reset here or releaseMediaPlayer
        // would later skip releasing this new player.
        mState = IDLE;
        try {
            //使用由url指定音频文件数据资源
            if (isLocal) {
                if (mAssertMgr == null) {
                    // This failure path returns without calling the listener, unlike the other
                    // failures in this method.
                    return ERROR_URL_INVALID;
                }
                //AssetManager.openFd()仅适用非压缩资源
                AssetFileDescriptor fileDescriptor = mAssertMgr.openFd(url);
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                fileDescriptor.close();
            } else {
                mMediaPlayer.setDataSource(url);
            }
            LogUtils.d(TAG, "setDataSource finish");

            //此时可以调用prepare方法
            mState = INITIALIZED;

            // Looping is set after the data source, while the player is initialized and before
            // prepare.
            mMediaPlayer.setLooping(looping);
        } catch (IOException ex) {
            ex.printStackTrace();
            if (mListener != null) {
                mListener.onError(url, ERROR_INITIALIZE, "initialize occur exception");
            }
            return ERROR_INITIALIZE;
        }

        mState = PREPARING;
        //同步prepare，准备完成后直接开始播放
        try {
            // prepare blocks the calling thread until the source is ready, so a return value of 0
            // means playback has already started.
            mMediaPlayer.prepare();
            mState = PREPARED;

            //play
            mMediaPlayer.start();
            LogUtils.d(TAG, "prepare and start finish");
            mState = PLAYING;
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onError(url, ERROR_INITIALIZE, "prepare occur exception");
            }
            return ERROR_INITIALIZE;
        }
    }


    /**
     * 暂停播放
     */
    protected void pause() {
        // Only a tracked PLAYING state is paused; in any other state the call does nothing.
        if (mMediaPlayer != null && isPlaying()) {
            mMediaPlayer.pause();
            mState = PAUSED;
        }
    }

    /**
     * 重新播放
     */
    protected void resume() {
        // Needs both the tracked PAUSED state and a player that reports it is not playing, so
        // resume after stop or completion does nothing.
        if (mState == PAUSED && mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            mState = PLAYING;
        }
    }

    /**
     * 停止播放并释放资源,MediaPlayer初始化完毕才可停止
     */
    protected void stop() {
        if (mMediaPlayer != null) {
            try {
                // stop is called only while playing; an IllegalStateException from the player is
                // swallowed so the release below still happens.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
            } catch (IllegalStateException e) {
                // 播放器状态异常时忽略,继续释放资源
            }
            mState = STOPPED;
            // mState is set to STOPPED just before, so the RELEASED check inside
            // releaseMediaPlayer lets this release go ahead.
            releaseMediaPlayer(mMediaPlayer);
        }
    }

    /**
     * 是否播放中
     *
     * @return 是否正在播放
     */
    public boolean isPlaying() {
        return mState == PLAYING;
    }

    /**
     * 获取当前播放状态
     *
     * @return the state
     */
    public int getState() {
        return mState;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The player is released as soon as it completes, so a finished source cannot be resumed
        // and needs a new play.
        mState = COMPLETED;
        releaseMediaPlayer(mp);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        mState = ERROR;
        // Returning false makes MediaPlayer call onCompletion next, which replaces ERROR with
        // COMPLETED and releases the player.
        return false;
    }


    private synchronized void releaseMediaPlayer(MediaPlayer mp) {
        LogUtils.d(TAG, "mState=" + mState + ", check=" + (mp == null));
        //当MediaPlayer实例没有初始化时，调用MediaPlayer的任何方法都会导致IllegalStateException异常
        if (mState == RELEASED) {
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
                    // The error uses mUrl at the time the task runs, which may already belong to a
                    // newer play call.
                    if (mListener != null) {
                        mListener.onError(mUrl, ERROR_RELEASE, "release occur exception");
                    }
                } finally {
                    temp[0] = null;//help GC
                }
            }
        });
        // RELEASED is recorded as soon as the task is queued, before the player has actually been
        // released.
        mState = RELEASED;
    }

}
