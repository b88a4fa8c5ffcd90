package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 通用运营配置 (app/commonOperatingConfig)
 */
public class CommonConfigEntity {
}
