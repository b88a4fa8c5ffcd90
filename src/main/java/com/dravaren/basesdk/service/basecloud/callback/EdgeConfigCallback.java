/*
 * Receives the edge configuration entity, or a failure code and message, for an edge-config
 * request.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;

/**
 * 边缘配置回调
 */
public interface EdgeConfigCallback {
    void onGetEdgeConfigSuccess(EdgeConfigEntity entity);

    void onGetEdgeConfigFail(int failCode, String message);
}
