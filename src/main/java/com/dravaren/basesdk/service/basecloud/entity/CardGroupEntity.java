/*
 * Card group entry that carries only its numeric group id, which is read-only.
 */
package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 卡片组
 */
public class CardGroupEntity {
    private int groupId;

    public int getGroupId() {
        return groupId;
    }
}
