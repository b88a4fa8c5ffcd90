/*
 * Read-only result of a card query: the card's group id, a timestamp, and the URL its resources
 * download from.
 */
package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 卡片信息 (data of card/query/{id})
 */
public class CardInfoEntity {
    private int groupId;
    private long timestamp;
    private String resourceDownloadURL;

    public int getGroupId() {
        return groupId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getResourceDownloadURL() {
        return resourceDownloadURL;
    }

    @Override
    public String toString() {
        // Prints all three fields, with the download URL in quotes, for use in logs.
        return "CardInfoEntity{groupId=" + groupId + ", timestamp=" + timestamp
                + ", resourceDownloadURL='" + resourceDownloadURL + "'}";
    }
}
