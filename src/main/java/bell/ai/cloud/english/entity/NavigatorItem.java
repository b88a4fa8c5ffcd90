/*
 * Value object for one catalog entry, filled once through the constructor and read through
 * getters. It has no setters, so an entry changes only by building a new one.
 */
package bell.ai.cloud.english.entity;

/**
 * One catalog entry of the history navigator bar.
 */
public class NavigatorItem {
    private int catalogId;
    private int parentCatalogId;
    private String catalogName;
    private String catalogEnglishName;
    private String coverImage;

    /**
     * Each argument is stored as given, without checks, so a null name reaches the getters
     * unchanged.
     */
    public NavigatorItem(int catalogId, int parentCatalogId, String catalogName, String catalogEnglishName, String coverImage) {
        this.catalogId = catalogId;
        this.parentCatalogId = parentCatalogId;
        this.catalogName = catalogName;
        this.catalogEnglishName = catalogEnglishName;
        this.coverImage = coverImage;
    }

    public int getCatalogId() {
        return catalogId;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getCatalogEnglishName() {
        return catalogEnglishName;
    }
}
