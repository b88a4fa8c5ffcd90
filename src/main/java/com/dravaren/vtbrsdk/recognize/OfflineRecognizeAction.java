package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * Play mode 1: page audio from the local resources of the entity (book or card group).
 */
public class OfflineRecognizeAction implements IRecognizeTypeAction {
    private BaseAudioWrapper mAudioHelper;

    @Override
    public void initAudioHelper(BaseAudioWrapper audioHelper) {
        mAudioHelper = audioHelper;
    }

    @Override
    public void playReadingAudio(Context context, int entityId, RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        mAudioHelper.playPageReadingAudioLocal(context, entityId, pageBean.getPageId(), pageBean.getType());
    }
}
