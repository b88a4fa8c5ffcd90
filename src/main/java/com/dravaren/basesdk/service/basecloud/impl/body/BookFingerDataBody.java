/*
 * Request body holding a book id and device type, both fixed at construction; the class has no
 * setters or getters.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

/**
 * book/bookFingerData 请求体
 */
public class BookFingerDataBody {
    private int bookId;
    private String deviceType;

    public BookFingerDataBody(int bookId, String deviceType) {
        this.bookId = bookId;
        this.deviceType = deviceType;
    }
}
