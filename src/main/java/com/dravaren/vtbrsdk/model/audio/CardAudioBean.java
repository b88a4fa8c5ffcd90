package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.FramesBean;

import java.util.List;

/**
 * Gson model of a card group's &lt;appFiles&gt;/&lt;groupId&gt;/audio.json: the resource timestamp and
 * the reading audio of each card, keyed by cardPageId.
 */
public class CardAudioBean {
    private long timestame;
    private List<ImagesBean> images;

    public long getTimestame() {
        return timestame;
    }

    public List<ImagesBean> getImages() {
        return images;
    }

    public static class ImagesBean extends FramesBean.AudiosBean {
        private int cardPageId;

        public int getCardPageId() {
            return cardPageId;
        }
    }
}
