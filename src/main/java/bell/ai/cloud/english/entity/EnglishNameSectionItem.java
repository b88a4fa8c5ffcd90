/*
 * Sectioned-list entry that is either a header, with a title and a more flag, or a content row
 * wrapping one EnglishNameItem. The constructor used fixes which one it is.
 */
package bell.ai.cloud.english.entity;

import com.chad.library.adapter.base.entity.JSectionEntity;

public class EnglishNameSectionItem extends JSectionEntity {

    private boolean isHeader;
    private EnglishNameItem englishNameItem;
    private boolean isMore;
    private String headerTitle;

    public EnglishNameSectionItem(EnglishNameItem englishNameItem) {
        this.englishNameItem = englishNameItem;
        this.isHeader = false;
        this.isMore = false;
    }

    /**
     * Header form: englishNameItem stays null, so getEnglishNameItem is only meaningful on rows
     * where isHeader is false.
     */
    public EnglishNameSectionItem(boolean isMore, String headerTitle) {
        this.isMore = isMore;
        this.isHeader = true;
        this.headerTitle = headerTitle;
    }

    public EnglishNameItem getEnglishNameItem() {
        return englishNameItem;
    }

    public boolean isMore() {
        return isMore;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    /**
     * The section adapter calls this to choose between the header and item layouts.
     */
    @Override
    public boolean isHeader() {
        return isHeader;
    }
}
