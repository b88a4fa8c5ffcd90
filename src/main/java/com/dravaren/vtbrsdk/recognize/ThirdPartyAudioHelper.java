package com.dravaren.vtbrsdk.recognize;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;

/**
 * Hook for pages whose audio a third party plays. No third-party source is configured, so every
 * page is left to the SDK's own audio.
 */
public class ThirdPartyAudioHelper {
    private IRecognizeListener mRecognizeListener;

    public void setIRecognizeListener(IRecognizeListener listener) {
        mRecognizeListener = listener;
    }

    /**
     * @return true when a third party has taken the page and the SDK plays nothing
     */
    public boolean resolveThirdPartyAudio(RecognizeEntity.BrsBean.DataBean.BookBean bookBean,
                                          RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        return false;
    }
}
