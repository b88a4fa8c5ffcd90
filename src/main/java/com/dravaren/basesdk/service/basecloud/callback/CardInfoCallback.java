/*
 * Receives a card-info lookup result: the entity on success, otherwise an error code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.CardInfoEntity;

/**
 * 卡片信息回调
 */
public interface CardInfoCallback {
    void onGetCardInfoSuccess(CardInfoEntity entity);

    void onGetCardInfoFailure(int errCode, String errMsg);
}
