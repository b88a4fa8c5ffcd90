/*
 * Status code and message shared by server replies; code stays -1 unless the reply sets it.
 */
package com.dravaren.offlinefinger.network.base;

/**
 * desc : 基础实体
 */
public class BaseEntity {
    protected String msg;
    protected int code = -1;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
