/*
 * Value object for one guide page, set once through the constructor and read through getters. It
 * has no setters.
 */
package bell.ai.cloud.english.entity;

import androidx.annotation.DrawableRes;

/**
 * One page of the picture-book guide: page number, image and text.
 */
public class PictureBookGuide {
    private int pageIndex;
    @DrawableRes
    private int imageId;
    private String content;

    public PictureBookGuide(int pageIndex, @DrawableRes int imageId, String content) {
        this.pageIndex = pageIndex;
        this.imageId = imageId;
        this.content = content;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @DrawableRes
    public int getImageId() {
        return imageId;
    }

    public String getContent() {
        return content;
    }
}
