/*
 * Receives a card-group fetch result: the entity list on success, or an error code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;

import java.util.List;

public interface CardGroupCallback {
    void onGetCardGroupSuccess(List<CardGroupEntity> cardGroupList);
    void onGetCardGroupFailure(int errCode, String message);
}
