/*
 * Public-field request body; an unset bookId is 0 and openId null.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

/**
 * recogn/listBookRepoPriority 请求体
 */
public class GetBookReposRequestBody {
    public int bookId;
    public String openId;
}
