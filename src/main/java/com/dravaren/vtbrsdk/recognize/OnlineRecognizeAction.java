/*
 * Online counterpart of the offline action: playback receives the whole page bean and ignores
 * context and entityId, so audio comes only from the page's own data.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * Play mode 2: page audio from the URLs in the recognition result.
 */
public class OnlineRecognizeAction implements IRecognizeTypeAction {
    private BaseAudioWrapper mAudioHelper;

    @Override
    public void initAudioHelper(BaseAudioWrapper audioHelper) {
        mAudioHelper = audioHelper;
    }

    @Override
    public void playReadingAudio(Context context, int entityId, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        // initAudioHelper must run first, since mAudioHelper starts null.
        mAudioHelper.playPageReadingAudioOnline(pageBean);
    }
}
