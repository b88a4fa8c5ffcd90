package com.dravaren.offlinefinger.network.base;

/**
 * desc : 服务器返回数据的基类
 * 情况1.    code, msg 表示  http 服务器成功响应  info是正确的响应结果
 * 情况2:  code是 其他值,  msg是错误原因
 */
public class BaseEntityT<T> extends BaseEntity {
    /**
     * Gson fills fields by name; an endpoint may fill data, info or neither, so both can be null.
     */
    private T data;
    private T info;

    public T getData() {
        return data;
    }

    public T getInfo() {
        return info;
    }
}
