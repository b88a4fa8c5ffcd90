/*
 * Reports a function fetch: an integer list, or an error code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import java.util.List;

public interface FunctionCallback {
    void onGetFunctionSuccess(List<Integer> functionList);
    void onGetFunctionFailure(int errCode, String message);
}
