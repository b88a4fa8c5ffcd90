package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

import java.util.List;

/**
 * Gson model of a book's &lt;appFiles&gt;/&lt;bookId&gt;/audio.json: the resource timestamp and the
 * reading audio of each page.
 */
public class BookAudioBean {
    private long timestame;
    private List<PagesBean> pages;

    public long getTimestame() {
        return timestame;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean {
        private int pageId;
        private List<VTAudioBean> bgMusic;
        private List<VTAudioBean> effectSound;
        private List<VTAudioBean> voice;

        public int getPageId() {
            return pageId;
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
