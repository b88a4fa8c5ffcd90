/*
 * Checked exception for a non-zero server business code. It keeps the tag, message and code in its
 * own fields and passes nothing to Exception, so getMessage() is null and callers read getMsg
 * instead.
 */
package bell.ai.cloud.english.base.http.exception;

/**
 * 服务器返回的code异常时，直接抛出该异常
 */
public class ServicesApiException extends Exception {

    private String tag;
    private String msg;
    private String errorCode;

    public ServicesApiException(String tag, String msg, String errorCode) {
        this.tag = tag;
        this.msg = msg;
        this.errorCode = errorCode;
    }

    public String getTag() {
        return tag;
    }

    public String getMsg() {
        return msg;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
