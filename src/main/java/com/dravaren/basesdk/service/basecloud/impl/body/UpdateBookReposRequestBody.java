/*
 * Public-field request body; unset ids stay 0 and openId stays null.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

/**
 * recogn/updateBookRepo 请求体
 */
public class UpdateBookReposRequestBody {
    public String openId;
    public int bookId;
    public int repoId;
}
