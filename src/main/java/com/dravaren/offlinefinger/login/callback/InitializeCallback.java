/*
 * Reports whether initialization succeeded, or failed with a long error code and a message.
 */
package com.dravaren.offlinefinger.login.callback;

public interface InitializeCallback {
    void onInitSuccess();

    void onInitFail(long code, String msg);
}
