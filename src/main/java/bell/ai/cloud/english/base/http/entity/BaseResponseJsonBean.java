package bell.ai.cloud.english.base.http.entity;

import bell.ai.cloud.english.base.http.BaseUseCase;

/**
 * 服务器返回的统一数据结构 {code, message, data}。
 * code 以字符串保存（服务器给数字时 Gson 也按字符串读入），"0" 为成功。
 * 也直接作为只关心成功与否的任务的返回类型，所以实现 ResponseParams。
 */
public class BaseResponseJsonBean<T> implements BaseUseCase.ResponseParams {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
