/*
 * Receives a book-info lookup result: the entity on success, otherwise an error code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;

/**
 * 绘本信息回调
 */
public interface BookInfoCallback {
    void onGetBookSuccess(BookInfoEntity entity);

    void onGetBookFail(int errCode, String errMsg);
}
