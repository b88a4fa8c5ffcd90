package bell.ai.cloud.english.base.http.entity;

import java.io.Serializable;

/**
 * 自带错误信息的返回数据基类。JsonConvert 在 code 非 0 时优先取这里的 message。
 */
public class ResponseBase implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
