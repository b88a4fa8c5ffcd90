package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 绘本原因保存结果
 */
public class BookSaveReasonEntity {
}
