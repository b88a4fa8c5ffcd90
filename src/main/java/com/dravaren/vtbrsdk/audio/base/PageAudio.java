package com.dravaren.vtbrsdk.audio.base;

/**
 * The audio of one page or finger frame: type 2 page reading, 3 finger reading; each array is
 * played on its own channel (bgm, effect, voice).
 */
public class PageAudio {
    public int type;
    public int priority;
    public AudioItem[] bgmItems;
    public AudioItem[] effectItems;
    public AudioItem[] voiceItems;
}
