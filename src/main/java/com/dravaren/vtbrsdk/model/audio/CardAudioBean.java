package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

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

    public static class ImagesBean {
        private int cardPageId;
        private List<VTAudioBean> bgMusic;
        private List<VTAudioBean> effectSound;
        private List<VTAudioBean> voice;

        public int getCardPageId() {
            return cardPageId;
        }

        public List<VTAudioBean> getBgMusic() {
            return bgMusic;
        }

        public List<VTAudioBean> getEffectSound() {
            return effectSound;
        }

        public List<VTAudioBean> getVoice() {
            return voice;
        }
    }
}
