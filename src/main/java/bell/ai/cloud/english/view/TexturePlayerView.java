/*
 * Plays a video into a TextureView through one MediaPlayer per view and reports progress and
 * completion to a TexturePlayerViewListener. startPlay resets the player and marks the status as
 * waiting. play sets the data source and calls prepareAsync only when both a surface and that
 * status are present, so whichever of startPlay and onSurfaceTextureAvailable comes second starts
 * loading. onPrepared starts playback and, when asked, a Timer that reports the position every
 * second. Errors and the end of the video both lead to onPlayCompletion, and destroy releases the
 * player for good.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TexturePlayerView extends ConstraintLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {
    public final String TAG = getClass().getSimpleName();

    //0:等待播放 1:播放中 2:播放失败  3:播放完成
    private static final int status_waiting_play = 0;
    private static final int status_play = 1;
    private static final int status_error = 2;
    private static final int status_completion = 3;
    /**
     * The starting value before any startPlay; play acts only on status_waiting_play.
     */
    private static final int status_normal = -1;

    private MediaPlayer mMediaPlayer;
    private TextureView mTextureView;
    /**
     * Wraps the current SurfaceTexture; it is non-null only between onSurfaceTextureAvailable and
     * onSurfaceTextureDestroyed.
     */
    private Surface mSurface;

    /**
     * Rebuilt for each prepared playback and cancelled by stopTimer.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * The value from the most recent startPlay call on this view.
     */
    private boolean needStartTimer = true;

    private int playStatus = status_normal;
    private String curPlayUrl;
    /**
     * When true, curPlayUrl goes to setDataSource as a path; when false, it is parsed into a Uri
     * and resolved through the context.
     */
    private boolean isLocalUrl = true;
    private AssetFileDescriptor curFileDescriptor;

    private TexturePlayerViewListener texturePlayerViewListener;

    public TexturePlayerView(@NonNull Context context) {
        this(context, null);
    }

    public TexturePlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public TexturePlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initMediaPlayer();
    }

    public void setTexturePlayerViewListener(TexturePlayerViewListener texturePlayerViewListener) {
        this.texturePlayerViewListener = texturePlayerViewListener;
    }

    private void initView() {
        ConstraintLayout mConstraintLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.view_texture_player_view, this, true);
        mTextureView = mConstraintLayout.findViewById(R.id.view_texture_player_textureView);
        mTextureView.setSurfaceTextureListener(this);
    }

    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);//设置音频流的类型
            mMediaPlayer.setScreenOnWhilePlaying(true);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
        }
    }

    public void startPlay(String url) {
        startPlay(url, true);
    }

    public void startPlay(String url, boolean isNeedStartTimer) {
        // An empty url shows a toast and leaves the current playback untouched.
        if (StringUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "播放地址不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // setDataSource only works on a reset player, so the previous video is cleared first.
        reset();
        playStatus = status_waiting_play;
        curPlayUrl = url;
        needStartTimer = isNeedStartTimer;
        play();
    }

    public void setLocalUrl(boolean localUrl) {
        isLocalUrl = localUrl;
    }

    private void play() {
        try {
            // When there is no surface yet, this returns quietly, and onSurfaceTextureAvailable
            // calls it again later.
            if (mSurface != null && playStatus == status_waiting_play) {
                if (!StringUtils.isEmpty(curPlayUrl)) {
                    Logger.d(TAG, "playUrl:" + curPlayUrl);
                    if (isLocalUrl) {
                        mMediaPlayer.setDataSource(curPlayUrl);
                    } else {
                        mMediaPlayer.setDataSource(getContext(), Uri.parse(curPlayUrl));
                    }
                } else if (curFileDescriptor != null) {
                    mMediaPlayer.setDataSource(curFileDescriptor.getFileDescriptor(), curFileDescriptor.getStartOffset(), curFileDescriptor.getLength());
                }
                // reset clears this listener, so it is set again before each prepare.
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setSurface(mSurface);
                mMediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            // This failure is reported through onCompletion, which notifies the listener and
            // replaces status_error with status_completion.
            e.printStackTrace();
            playStatus = status_error;
            onCompletion(mMediaPlayer);
        }

    }

    public boolean isPlayer() {
        if (mMediaPlayer != null) {
            return mMediaPlayer.isPlaying();
        }
        return false;
    }

    /**
     * position is in seconds and MediaPlayer takes milliseconds, so 5 becomes 5000.
     */
    public void seekTo(int position) {
        if (mMediaPlayer != null) {
            Logger.d(TAG, "seekTo:" + position);
            mMediaPlayer.seekTo(position * 1000);
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    public void pause() {
        if (mMediaPlayer != null) {
            mMediaPlayer.pause();
        }
    }

    /**
     * startPlay calls this before each new url; it also stops the progress timer.
     */
    public void reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setSurface(null);
            mMediaPlayer.reset();
        }
        stopTimer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        // If playback is already running when a new surface arrives, the surface is attached here,
        // because play acts only on a waiting status.
        if (playStatus == status_play && mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        play();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Also reached from play's catch block, and after playback errors because onError returns
        // false.
        playStatus = status_completion;
        if (texturePlayerViewListener != null) {
            texturePlayerViewListener.onPlayCompletion();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();
        updateTextureViewSizeCenterCrop(videoWidth, videoHeight);
    }

    /**
     * Example: for a 1000x500 view and a 500x500 video, sx = 2 and sy = 1. The content, stretched
     * to 1000x500, is shrunk to 500x500 and moved right by 250. It is then scaled by the smaller
     * factor 1 about the view's center, so the whole video stays visible with 250 px on each side.
     */
    private void updateTextureViewSizeCenterCrop(int mVideoWidth, int mVideoHeight) {
        float sx = (float) getWidth() / (float) mVideoWidth;
        float sy = (float) getHeight() / (float) mVideoHeight;

        Matrix matrix = new Matrix();

//        第一步:把视频区移动到View区,使两者中心点重合.
        matrix.preTranslate((getWidth() - mVideoWidth) / 2, (getHeight() - mVideoHeight) / 2);

//        第二步:因为默认视频是fitXY的形式显示的,所以首先要缩放还原回来.
        matrix.preScale(mVideoWidth / (float) getWidth(), mVideoHeight / (float) getHeight());

        //第三步,等比例放大或缩小,直到视频区的一边匹配View一边.
        if (sx >= sy) {
            matrix.postScale(sy, sy, getWidth() / 2, getHeight() / 2);
        } else {
            matrix.postScale(sx, sx, getWidth() / 2, getHeight() / 2);
        }

        mTextureView.setTransform(matrix);
        // postInvalidate may be called from any thread, so the redraw is requested even off the
        // main thread.
        mTextureView.postInvalidate();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG, "play error,code:" + what + " extra:" + extra);
        playStatus = status_error;
        // Returning false makes MediaPlayer go on to call onCompletion, so the listener still
        // receives onPlayCompletion and the status ends at status_completion.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        playStatus = status_play;
        mp.start();
        // startPlay(url, false) plays without position updates.
        if (needStartTimer) {
            initTimer();
        }
    }

    /**
     * A cancelled java.util.Timer can't be reused, so stopTimer drops it and this method makes a
     * fresh Timer and task each time.
     */
    private void initTimer() {
        stopTimer();
        if (mTimer == null) {
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // A local copy makes the null check and the calls use one reference, even if
                    // destroy clears the field meanwhile.
                    MediaPlayer player = mMediaPlayer;
                    try {
                        if (player != null && player.isPlaying() && texturePlayerViewListener != null) {
                            texturePlayerViewListener.setCurrentPosition(player.getCurrentPosition());
                        }
                    } catch (IllegalStateException e) {
                        // The player was stopped or released on another thread meanwhile.
                    }
                }
            };
        }
        // Runs once at once and then every 1000 ms on the Timer's own thread, so
        // setCurrentPosition receives milliseconds off the UI thread.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    /**
     * reset stops playback and the timer before the listeners are removed and the player is
     * released. Afterwards start, pause and seekTo do nothing, and isPlayer returns false.
     */
    public void destroy() {
        reset();
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnErrorListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.release();
            mMediaPlayer = null;
        }

    }

    /**
     * setCurrentPosition is called from the timer thread with milliseconds; onPlayCompletion fires
     * on completion and after errors.
     */
    public interface TexturePlayerViewListener {
        void setCurrentPosition(int position);

        void onPlayCompletion();
    }


}
