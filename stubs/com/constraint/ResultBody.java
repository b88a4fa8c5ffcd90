// Stand-in for the SingSound speech engine's com.constraint.ResultBody (the engine is not served by
// any registry and is not rebuilt): the end status handed to OnRealTimeResultListener.onEnd.
package com.constraint;

public class ResultBody {
    private final int code;
    private final String message;

    public ResultBody(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * @return 0 when the session ended normally, otherwise an error code
     */
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
