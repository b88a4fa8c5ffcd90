package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 版本检查结果 (app/version/check)
 */
public class VersionCheckEntity {
}
