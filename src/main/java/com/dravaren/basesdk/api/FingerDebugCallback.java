package com.dravaren.basesdk.api;

/**
 * 指读调试回调 (held by RecognizeControllerImpl, never called).
 */
public interface FingerDebugCallback {
}
