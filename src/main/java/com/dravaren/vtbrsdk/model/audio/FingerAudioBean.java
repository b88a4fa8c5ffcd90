package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.FramesBean;

import java.util.List;

/**
 * Gson model of a book's &lt;appFiles&gt;/&lt;bookId&gt;/finger/finger.json: the resource timestamp
 * and the finger frames of each page.
 */
public class FingerAudioBean {
    private long timestamp;
    private List<PagesBean> pages;

    public long getTimestamp() {
        return timestamp;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean {
        private int pageId;
        private List<FramesBean> frames;

        public int getPageId() {
            return pageId;
        }

        public List<FramesBean> getFrames() {
            return frames;
        }
    }
}
