/*
 * Receives a book's online finger-reading data, or an error code and message on failure.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.base.book.BookFingerData;

/**
 * 在线指读数据回调
 */
public interface GetBookFingerDataCallback {
    void onGetBookFingerDataSuccess(BookFingerData bookFingerData);

    void onGetBookFingerDataFail(int code, String msg);
}
