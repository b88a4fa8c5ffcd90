package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * Plays the reading audio of a recognized page, from local resources or online, through the
 * presenter's audio wrapper.
 */
public interface IRecognizeTypeAction {
    void initAudioHelper(BaseAudioWrapper audioHelper);

    void playReadingAudio(Context context, int entityId, RecognizeEntity.BrsBean.DataBean.PageBean pageBean);
}
