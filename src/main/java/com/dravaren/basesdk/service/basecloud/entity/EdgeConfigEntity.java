/*
 * Edge configuration that holds a single URL string, exposed through one getter.
 */
package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 边缘配置
 */
public class EdgeConfigEntity {
    private String huibenUrl;

    public String getHuibenUrl() {
        return huibenUrl;
    }
}
