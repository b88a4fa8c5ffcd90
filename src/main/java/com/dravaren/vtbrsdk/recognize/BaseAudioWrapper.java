/*
 * Turns VTAudioBean entries into AudioItem objects and resolves each entry's URL for the
 * subclasses that play them. In mode 2 the bean's file name is used as the URL as it is; in any
 * other mode it is joined onto mBookResDir, so a subclass must assign that directory before a
 * local lookup, or the path begins with "null".
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.base.AudioItem;

import java.io.File;

abstract class BaseAudioWrapper {

    /**
     * Base directory for local audio paths, set by subclasses such as BookFingerAudioWrapper when
     * the book changes.
     */
    protected String mBookResDir;
    protected int mBookId;


    /**
     * Voice items get type 1, priority 600 and the caller's id; bgm items (type 2) and effect
     * items (type 3) get priority 0 and id 0.
     */
    protected AudioItem makeVoiceAudioItem(VTAudioBean bean, String url, int srcType, int id){
        return convertVTAudioBean2Item(bean, url, srcType, 1, 600, id);
    }
    protected AudioItem makeBgmAudioItem(VTAudioBean bean, String url, int srcType){
        return convertVTAudioBean2Item(bean, url, srcType, 2, 0, 0);
    }
    protected AudioItem makeEffectAudioItem(VTAudioBean bean, String url, int srcType){
        return convertVTAudioBean2Item(bean, url, srcType, 3, 0, 0);
    }

    // mode 2: online, the file name is the url
    protected String getAudioUrlByMode(int mode, VTAudioBean bean) {
        if (mode == 2) {
            return bean.getFileName();
        }else {
            return getLocalAudioPath(mBookResDir, bean.getFileName());
        }
    }

    private String getLocalAudioPath(String bookResPath, String audioName){
        return bookResPath + File.separator + audioName;
    }

    /**
     * Loop is true only when the bean's loop value is exactly 1; the start time comes from the
     * bean, and every other field comes from the caller.
     */
    private AudioItem convertVTAudioBean2Item(VTAudioBean bean, String url, int srcType, int type, int priority, int id){
        return new AudioItem.Builder()
                .setLoop(bean.getLoop() == 1)
                .setStartTime(bean.getStartAt())
                .setUrl(url)
                .setType(type)
                .setSrcType(srcType)
                .setPriority(priority)
                .setId(id)
                .build();
    }

    // 获取页面上的音频信息，并播放
    abstract void playPageReadingAudioLocal(Context context, int bookId, int pageId, int pageType);

    // 获取页面上的音频信息，并播放（在线模式）
    abstract void playPageReadingAudioOnline(RecognizeEntity.BrsBean.DataBean.PageBean pageData);

}
