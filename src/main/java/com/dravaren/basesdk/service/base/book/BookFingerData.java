/*
 * Finger-reading data grouped by page, where each page carries its id and the FramesBean hot zones
 * on it. All fields are exposed through getters only.
 */
package com.dravaren.basesdk.service.base.book;

import java.util.List;

/**
 * 绘本指读数据: the hot zones of every page.
 */
public class BookFingerData {
    private List<PagesBean> pages;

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
