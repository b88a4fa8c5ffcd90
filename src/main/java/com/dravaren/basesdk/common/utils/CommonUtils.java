/*
 * Throws a NullPointerException carrying the caller's message when the value is null; otherwise
 * returns the same value.
 */
package com.dravaren.basesdk.common.utils;

/**
 * 通用检查工具
 */
public class CommonUtils {
    public static <T> T checkNotNull(T obj, String message) {
        if (obj == null) {
            throw new NullPointerException(message);
        }
        return obj;
    }
}
