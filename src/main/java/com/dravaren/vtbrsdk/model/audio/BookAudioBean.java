package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.FramesBean;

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

    public static class PagesBean extends FramesBean.AudiosBean {
        private int pageId;

        public int getPageId() {
            return pageId;
        }
    }
}
