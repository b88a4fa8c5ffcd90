/*
 * Plays one video URL at a time in a VideoView inflated into this layout, and reports progress and
 * completion to a TexturePlayerViewListener. startPlay resets the old player and calls play, which
 * registers this view as the prepared, completion and error listener and sets the path. onPrepared
 * starts playback and, when asked, a repeating timer that pushes the position to the listener and
 * restarts the URL if playback stays stuck. pause stores the position, and start returns to it by
 * seeking, which relies on the seek-complete callback installed in onPrepared.
 */
package bell.ai.cloud.english.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import bell.ai.cloud.english.R;
import bell.ai.cloud.english.utils.Logger;
import bell.ai.cloud.english.utils.StringUtils;
import bell.ai.cloud.english.utils.TimerWrapper;

import com.lzy.okgo.utils.HttpUtils;

public class VideoPlayerView extends ConstraintLayout implements MediaPlayer.OnPreparedListener,
    MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

    public final String TAG = getClass().getSimpleName();

    private VideoView mVideoView;

    private TexturePlayerViewListener texturePlayerViewListener;

    /**
     * Static, so every VideoPlayerView shares it: the last startPlay on any instance decides
     * whether the next onPrepared on any instance starts the timer.
     */
    private static boolean needStartTimer=true;
    private TimerWrapper timerWrapper;

    /**
     * 暂停时播放位置
     */
    private int pausePosition=-1;

    /**
     * 已播放位置
     */
    private int seekPosition=-1;

    /**
     * 当前视频地址
     */
    private String curPlayUrl;

    /**
     * When true, start, onPrepared and the seek-complete callback return before starting playback,
     * so no timer starts either; setting it does not stop a video already playing.
     */
    private boolean forbidPlayVideo = false;

    public VideoPlayerView(@NonNull Context context) {
        this(context,null);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public VideoPlayerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setForbidPlayVideo(boolean forbidPlayVideo) {
        this.forbidPlayVideo = forbidPlayVideo;
    }

    public void setTexturePlayerViewListener(TexturePlayerViewListener texturePlayerViewListener) {
        this.texturePlayerViewListener = texturePlayerViewListener;
    }

    private void initView(){
        ConstraintLayout containerLayout = (ConstraintLayout)LayoutInflater.from(getContext())
                .inflate(R.layout.view_video_player_view, VideoPlayerView.this, true);
        mVideoView = containerLayout.findViewById(R.id.view_texture_player_videoView);
    }

    public void startPlay(String url){
        startPlay(url,true);
    }

    /**
     * An empty URL only shows a toast and leaves current playback alone. Otherwise reset runs
     * first, so the old player, listeners and timer are gone before the new path is set.
     */
    public void startPlay(String url, boolean isNeedStartTimer){
        if(StringUtils.isEmpty(url)){
            Toast.makeText(getContext(),"播放地址不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        reset();
        curPlayUrl=url;
        needStartTimer = isNeedStartTimer;
        checkCount=0;
        play();
    }


    private void play(){
        try {
            Logger.d(TAG,"playUrl:"+curPlayUrl);

            mVideoView.setOnPreparedListener(this);
            mVideoView.setOnCompletionListener(this);
            mVideoView.setOnErrorListener(this);

            mVideoView.setFocusable(true);

            mVideoView.setVideoPath(curPlayUrl);

            // The value from setSeekPosition is applied once and then cleared to 0, so a later
            // startPlay begins at the start unless it is set again.
            if(seekPosition>0){
                Logger.d(TAG,"start seekTo:"+seekPosition);
                mVideoView.seekTo(seekPosition);
                seekPosition=0;
            }
        }catch (Exception e){
            Logger.e(TAG,"play#error->"+e.getMessage(),e);
        }
    }

    public boolean isPlaying(){
        boolean result = false;
        if(mVideoView!=null){
            result = mVideoView.isPlaying();
        }
        return result;
    }

    /**
     * Returns true only when the view exists and pos is above 0, so both 0 and the initial -1 give
     * false. A fractional value is rounded: 1499.6 becomes 1500.
     */
    public boolean seekTo(float pos){
        boolean result = false;
        if(mVideoView!=null && pos>0){
            Logger.d(TAG,"seekTo:"+pos);
            mVideoView.seekTo(Math.round(pos));
            result=true;
        }
        return result;
    }

    public void start(){
        if(forbidPlayVideo){
            return;
        }

        if(mVideoView!=null){
            // A pausePosition above 0 resumes by seeking, and the seek-complete callback then
            // starts playback. A value of 0 after reset, or -1 before any pause, starts directly.
            if(!seekTo(pausePosition)){
                mVideoView.start();
            }
        }
    }

    public void pause(){
        if(mVideoView!=null){
            mVideoView.pause();
            // The timer stops here and is started again by the seek-complete callback only if
            // needStartTimer is still true.
            pausePosition = mVideoView.getCurrentPosition();
            Logger.d(TAG,"pause pos:"+pausePosition);

            stopTimer();
        }
    }

    /**
     * Setting pausePosition to 0 makes a later start play without seeking. Removing the listeners
     * keeps callbacks from the stopped player away from this view until play registers them again.
     */
    public void reset(){
        Logger.d(TAG,"reset.");
        pausePosition=0;
        stopTimer();
        if(mVideoView!=null){
            mVideoView.stopPlayback();
            mVideoView.setOnPreparedListener(null);
            mVideoView.setOnCompletionListener(null);
            mVideoView.setOnErrorListener(null);
        }
    }

    public int getCurrentPosition(){
        int result = 0;
        if(mVideoView!=null){
            result = mVideoView.getCurrentPosition();
        }
        return result;
    }

    public int getPausePosition(){
        return pausePosition;
    }

    public void setSeekPosition(int seekPosition) {
        this.seekPosition = seekPosition;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Cleared so that no late seek restarts the finished player; the listener is told only
        // after reset has stopped playback and the timer.
        mp.setOnSeekCompleteListener(null);

        reset();
        if(texturePlayerViewListener!=null){
            texturePlayerViewListener.onPlayCompletion();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.d(TAG,"onPrepared.");
        // Runs after every completed seek, including outside seekTo calls, so seeking while paused
        // also starts playback.
        mp.setOnSeekCompleteListener(player -> {
            if(forbidPlayVideo){
                return;
            }
            mp.start();

            Logger.d(TAG,"onSeekComplete.");
            // The null check stops the prepare path and the seek path from both creating a timer.
            if (timerWrapper==null && needStartTimer){
                initTimer();
            }
        });
        if(forbidPlayVideo){
            return;
        }
        mp.start();

        if (timerWrapper==null && needStartTimer){
            initTimer();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.e(TAG,"play error,code:"+what+" extra:"+extra);
        mp.setOnSeekCompleteListener(null);
        // Returning false leaves the error unhandled, for VideoView's own handling.
        return false;
    }

    private int checkCount=0;
    private void initTimer(){
        // Destroying any running timer first keeps at most one timer per view.
        stopTimer();

        if(timerWrapper==null){
            timerWrapper=new TimerWrapper(0L, 1000L);
        }

        timerWrapper.setCallback(()->{
            HttpUtils.runOnUiThread(()->{
                if(mVideoView!=null){
                    if(texturePlayerViewListener!=null){
                        texturePlayerViewListener.setCurrentPosition(mVideoView.getCurrentPosition());

                        // restart playback if the position stays at zero for three ticks
                        int playTimeRound = Math.round((float)mVideoView.getCurrentPosition()/1000);
                        // Rounding to whole seconds counts anything under 500 ms as 0: 499 ms
                        // gives round(0.499) = 0, while 500 ms gives 1.
                        if(playTimeRound==0){
                            checkCount++;
                            if(checkCount==3){
                                Logger.e(TAG,"check##start play.");
                                // The one-argument startPlay sets needStartTimer back to true, and
                                // its reset destroys this timer from inside its own callback.
                                startPlay(curPlayUrl);
                                return;
                            }
                        }else{
                            checkCount=0;
                        }

                    }
                }
            });
        });
        Logger.d(TAG,"startTimer.");
        timerWrapper.start();
    }

    private void stopTimer(){
        if (timerWrapper!=null){
            timerWrapper.destroy();
            timerWrapper=null;
        }
    }

    public void destroy(){
        stopTimer();
        reset();
        // After this, position and playing queries return 0 and false through their null checks.
        mVideoView=null;
    }

    public interface  TexturePlayerViewListener{
        /**
         * 当前播放进度回调
         * @param posSeconds 当前播放进度(毫秒)
         */
        void setCurrentPosition(int posSeconds);

        /**
         * 播放完成回调
         */
        void onPlayCompletion();
    }
}
