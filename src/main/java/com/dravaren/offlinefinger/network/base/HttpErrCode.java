/*
 * Numeric failure codes. Codes 120 to 127 label local network and parsing failures, which
 * BaseObserver picks by exception type, and 311 with its message marks an expired authorization
 * code.
 */
package com.dravaren.offlinefinger.network.base;

public class HttpErrCode {
    /**
     * Fallback code for exceptions that BaseObserver does not recognize.
     */
    public final static int CODE_ERR_BASE = 120; // http 错误
    public final static int CODE_CONNECT_EXCEPTION = 121;
    public final static int CODE_TIMEOUT_EXCEPTION = 122;
    public final static int CODE_HTTP_EXCEPTION = 126;
    public final static int CODE_NETWORK_ERROR_EXCEPTION = 123;
    public final static int CODE_UNKNOWN_HOST_EXCEPTION = 124;
    public final static int CODE_SSL_HANDSHAKE_EXCEPTION = 127;
    public final static int CODE_PARSE_EXCEPTION = 125;

    // 自定义的错误
    public final static int CODE_QRCODE_OVERDUE_ERROR = 311; // 授权码过期错误 311
    public final static String MSG_QRCODE_OVERDUE_ERROR = "此授权码已过试用期"; // 授权码过期错误信息

    /**
     * Returns true for 120 through 126; the SSL code 127, 311 and every other value return false.
     */
    public static boolean isHttpErr(int code) {
        switch (code) {
            case CODE_CONNECT_EXCEPTION:
            case CODE_ERR_BASE:
            case CODE_HTTP_EXCEPTION:
            case CODE_UNKNOWN_HOST_EXCEPTION:
            case CODE_NETWORK_ERROR_EXCEPTION:
            case CODE_TIMEOUT_EXCEPTION:
            case CODE_PARSE_EXCEPTION:
                return true;
        }
        return false;
    }
}
