/*
 * Static settings entry point with no instance state. Device ID settings are forwarded to
 * DeviceUtils. The finger-read switch lives only in a static field in memory. The high-image
 * finger flag, the XiaoYa switch, the card groups, the current card ID and card recognition are
 * read and written through LoginInfoStore, so they last as long as that store keeps them.
 */
package com.dravaren.basesdk;

import com.dravaren.basesdk.login.info.LoginInfoStore;
import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.dravaren.offlinefinger.utils.UdidType;

import java.util.List;

/**
 * 基础配置: device identity settings plus the switches kept in LoginInfoStore.
 */
public class VTBaseConfigure {
    /**
     * 指读开关, read directly by RecognizeControllerImpl. On by default.
     */
    public static boolean fingerDdEnable = true;

    public static void setUdidType(UdidType udidType) {
        DeviceUtils.init(udidType);
    }

    public static void customizeDeviceID(String deviceID) {
        DeviceUtils.customizeDeviceID(deviceID);
    }

    public static void customizeDeviceBrand(String customDeviceBrand) {
        DeviceUtils.setCustomDeviceBrand(customDeviceBrand);
    }

    /**
     * The field is public and can be written directly, so this getter also reflects writes made
     * without setFingerDdEnable.
     */
    public static boolean isFingerDdEnable() {
        return fingerDdEnable;
    }

    public static void setFingerDdEnable(boolean isFingerEnable) {
        fingerDdEnable = isFingerEnable;
    }

    /**
     * Read from LoginInfoStore on every call; nothing is cached here.
     */
    public static boolean getHighImageFingerEnable() {
        return LoginInfoStore.isHighFingerEnable();
    }

    public static boolean isOpenXiaoYa() {
        return LoginInfoStore.isOpenXiaoYa();
    }

    public static List<CardGroupEntity> getCardGroup() {
        return LoginInfoStore.getCardGroups();
    }

    /**
     * getCurCardId reads back the value stored here through LoginInfoStore.
     */
    public static void setCurCardId(int cardID) {
        LoginInfoStore.setCardGroupID(cardID);
    }

    public static int getCurCardId() {
        return LoginInfoStore.getCardGroupId();
    }

    public static void setCardRecognize(boolean isOpen) {
        LoginInfoStore.setCardRecognize(isOpen);
    }

    public static boolean isCardRecognize() {
        return LoginInfoStore.isCardRecognize();
    }
}
