/*
 * Finger-reading data grouped by card image, where each image carries its id and the FramesBean
 * hot zones on it. All fields are exposed through getters only.
 */
package com.dravaren.basesdk.service.base.book;

import java.util.List;

/**
 * 卡片指读数据: the hot zones of every card image.
 */
public class CardFingerData {
    private List<ImagesBean> images;

    public List<ImagesBean> getImages() {
        return images;
    }

    public static class ImagesBean {
        private int imageId;
        private List<FramesBean> frames;

        public int getImageId() {
            return imageId;
        }

        public List<FramesBean> getFrames() {
            return frames;
        }
    }
}
