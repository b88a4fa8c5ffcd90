/*
 * Groups four separate VTAudioPlayer channels (voice, bgm, effect and view-click) and sends each
 * play request to one of them, while the bulk pause, resume and stop calls act only on bgm, voice
 * and effect. The voice channel is the only one given a state listener and the only one whose
 * priority is exposed, so it alone drives callbacks and priority checks in the controller. init
 * must run before playback; release stops playback, detaches the listener and then releases every
 * channel.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;

import com.dravaren.vtbrsdk.audio.base.AudioItem;

class AudioWrapper implements IAudioBase {
    private static final String TAG = AudioWrapper.class.getSimpleName();

    /**
     * 系统语音
     */
    private VTAudioPlayer voicePlayer;

    /**
     * bgm音频
     */
    private VTAudioPlayer bgmPlayer;

    private VTAudioPlayer effectPlayer;

    private VTAudioPlayer viewClickPlayer;


    /**
     * Each name is passed to the player and also becomes a suffix of that channel's log tag.
     */
    AudioWrapper() {
        voicePlayer = new VTAudioPlayer("voice");
        bgmPlayer = new VTAudioPlayer("bgm");
        effectPlayer = new VTAudioPlayer("effect");
        viewClickPlayer = new VTAudioPlayer("viewClick");
    }

    @Override
    public void init(Context context) {
        voicePlayer.init(context);
        bgmPlayer.init(context);
        effectPlayer.init(context);
        viewClickPlayer.init(context);
    }

    @Override
    public void release() {
        stopAllAudios();
        // Clearing the listener before the channels are released means a late completion on the
        // voice player finds a null listener and is not forwarded.
        setVoiceListener(null);
        voicePlayer.release();
        bgmPlayer.release();
        effectPlayer.release();
        viewClickPlayer.release();

    }

    void setVoiceListener(IInnerAudioListener listener) {
        voicePlayer.setListener(listener);
    }

    void playBgmAudio(AudioItem[] audios) {
        bgmPlayer.playAudios(audios);
    }

    void playVoiceAudio(AudioItem[] audios) {
        voicePlayer.playAudios(audios);
    }

    void playEffectAudio(AudioItem[] audios) {
        effectPlayer.playAudios(audios);
    }

    void playViewClickAudio(AudioItem[] audios) {
        viewClickPlayer.playAudios(audios);
    }

    void pauseAllAudios() {
        bgmPlayer.pauseAudio();
        voicePlayer.pauseAudio();
        effectPlayer.pauseAudio();
    }

    void resumeAllAudios() {
        bgmPlayer.resumeAudio();
        voicePlayer.resumeAudio();
        effectPlayer.resumeAudio();
    }

    void stopAllAudios() {
        bgmPlayer.stopAudio();
        voicePlayer.stopAudio();
        effectPlayer.stopAudio();
    }

    void nextAllAudio() {
        voicePlayer.nextAudio();
    }

    void preAllAudio() {
        voicePlayer.preAudio();
    }

    void stopAllAudiosButBgm() {
        voicePlayer.stopAudio();
        effectPlayer.stopAudio();
    }

    void stopEffectAudio() {
        effectPlayer.stopAudio();
    }

    /**
     * The view-click channel is not checked, so a click sound still in progress counts as stopped
     * here.
     */
    boolean isAllAudiosStopButBgm() {
        return !voicePlayer.isPlaying() && !effectPlayer.isPlaying();
    }

    boolean isVoicePlaying() {
        return voicePlayer != null && voicePlayer.isPlaying();
    }

    int getCurrentVoicePriority() {
        return voicePlayer.getPriority();
    }
}
