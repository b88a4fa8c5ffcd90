package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.api.mode.VTBRBookDataModel;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;
import com.dravaren.vtbrsdk.audio.base.PageAudio;

/**
 * Callbacks from recognition and playback. A true return from the boolean methods means the caller
 * takes over and the SDK skips its own playback. BookFingerAudioWrapper drops the prepared
 * PageAudio when onGetPageAudio returns true.
 */
public interface IRecognizeListener {
    /**
     * 获取书籍识别成功信息
     *
     * @param data entity object
     * @return True, no play audio, only return the entity object;
     *         False, play audio automatically
     */
    boolean onRecognizeSuccess(VTBRBookDataModel data);

    /**
     * 获取书籍识别失败
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    void onRecognizeFail(int code, String msg);

    /**
     * 获取书籍详细信息成功
     *
     * @param bookInfo entity object
     * @param bOnline  是否是从服务端获取
     * @return True, no play audio, just return the entity object;
     *         False, play audio automatically
     */
    boolean onGetBookInfoSuccess(BookInfoEntity bookInfo, boolean bOnline);

    /**
     * 获取书籍详细信息失败回调
     *
     * @param code 错误码
     * @param msg 错误信息
     */
    void onGetBookInfoFail(int code, String msg);

    /**
     * 获取书籍音频信息Callback
     * @param audio 音频信息
     * @return False, the sdk will play this audio. true, pass;
     */
    boolean onGetPageAudio(PageAudio audio);

    /**
     * 获取卡片详细信息成功
     *
     * @param cardInfo entity object
     * @param bOnline  是否是从服务端获取
     */
    boolean onGetCardInfoSuccess(CardInfoEntity cardInfo, boolean bOnline);

}
