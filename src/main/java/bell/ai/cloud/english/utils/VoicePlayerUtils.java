/*
 * Plays one sound at a time through a single shared static MediaPlayer. The player is created on
 * first use and reset before each new play, so a new sound stops the previous one. Both play
 * methods set the source, start asynchronous preparation and begin playback from the prepared
 * listener; the URL variant also reports completion. Errors during setup are logged, not thrown.
 */
package bell.ai.cloud.english.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import bell.ai.cloud.english.utils.listener.ResultCallback;

public class VoicePlayerUtils {

    private static final String TAG = "VolumeMediaPlayer";
    /**
     * This one player is shared by every call and is reset between sounds, never released here.
     */
    private static MediaPlayer mMediaPlayer;

    /**
     * 播放本地音频
     *
     * @param rawId   音效资源ID
     * @param isLoop  是否循环播放
     */
    public static void playSound(@NonNull Context context, @RawRes int rawId, boolean isLoop) {
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
        else reset();
        try {
            // The android.resource URI names this app's package and the raw id, so MediaPlayer
            // opens that packaged resource.
            String uriStr = "android.resource://" + context.getPackageName() + "/" + rawId;
            Uri dataUri = Uri.parse(uriStr);
            mMediaPlayer.setDataSource(context, dataUri);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // prepareAsync returns at once, and playback begins only in onPrepared.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setVolume(1f, 1f);
            if (isLoop) {
                mMediaPlayer.setLooping(true);//设置循环播放
            }
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //当prepare完成后，该方法触发，在这里我们播放音频
                    mMediaPlayer.start();//开始播放
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "音量声音播放失败->" + e.getMessage(), e);
        }
    }

    /**
     * 播放网络或本地音频
     *
     * @param finishCallback  播放结束回调函数
     */
    public static void playSound(@NonNull Context context, String voiceUrl, ResultCallback<Void> finishCallback) {
        if (StringUtils.isEmpty(voiceUrl)) {
            Logger.e(TAG, "voiceUrl is null.");
            return;
        }
        if (mMediaPlayer == null) mMediaPlayer = new MediaPlayer();
        else reset();
        try {
            // Any string containing "http", including https URLs, is passed as a plain path;
            // anything else is parsed as a URI and opened through the context.
            if (voiceUrl.contains("http")) {
                mMediaPlayer.setDataSource(voiceUrl);
            } else {
                Uri dataUri = Uri.parse(voiceUrl);
                mMediaPlayer.setDataSource(context, dataUri);
            }
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setVolume(1f, 1f);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    //当prepare完成后，该方法触发，在这里我们播放音频
                    mMediaPlayer.start();//开始播放
                }
            });
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The completion callback does not run if reset stops the sound early, because
                    // reset clears this listener first.
                    if (finishCallback != null) finishCallback.callback(null);
                }
            });
        } catch (Exception e) {
            Logger.e(TAG, "音量声音播放失败->" + e.getMessage(), e);
        }
    }

    /**
     * stop throws IllegalStateException in states such as idle or still preparing, which is why it
     * is caught. The listeners are cleared before reset so callbacks from the previous sound
     * cannot fire for the next one.
     */
    public static void reset() {
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                Logger.e(TAG, "stop ignored->" + e.getMessage(), e);
            }
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.reset();//复位初始化状态
        }
    }

}
