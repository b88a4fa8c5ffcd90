/*
 * Request body posted by ReasonApi.saveBookReason, holding an open id, an ISBN and a reason; each
 * is set through its own setter, and a field never set stays null.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

/**
 * 绘本原因保存请求体
 */
public class BookSaveReasonBody {
    private String openId;
    private String isbn;
    private String reason;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
