package com.dravaren.basesdk.api;

/**
 * 绘本状态回调: 1 when the frame goes to book recognition, otherwise 0.
 */
public interface IStateDetectListenner {
    void onStateDetectResult(int state);
}
