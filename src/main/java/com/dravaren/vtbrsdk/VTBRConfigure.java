package com.dravaren.vtbrsdk;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.offlinefinger.utils.UdidType;
import com.dravaren.basesdk.service.basecloud.entity.CardGroupEntity;
import com.dravaren.offlinefinger.utils.PathUtils;
import com.dravaren.vtbrsdk.utils.StorageUtils;

import java.util.List;

/**
 *  Configuration for Finger InHand Classes
 */
public class VTBRConfigure {


    /**
     * Every method here only forwards to VTBaseConfigure, PathUtils or StorageUtils, and this
     * class keeps no state.
     */
    public static void setUdidType(UdidType udidType) {
        VTBaseConfigure.setUdidType(udidType);
    }

    /**
     *
     *  Customize the app files path
     * @param customDataPath
     */
    public static void customizeAppFilesPath(String customDataPath) {
        PathUtils.customizeAppFilesPath(customDataPath);
    }

    /**
     *
     *    Set the sdk cache size in MB
     */
    public static void customizeCacheFileMBSize(float curCacheFileMBSize){
        // Writes the shared static field with no range check. The value is in MB, so 0.5f means
        // half a megabyte.
        StorageUtils.cacheSize = curCacheFileMBSize;
    }

    /**
     *
     *        Customize DeviceID
     * @param deviceID
     */
    public static void customizeDeviceID(String deviceID) {
         VTBaseConfigure.customizeDeviceID(deviceID);
    }

    /**
     *
     *         Customizing custom Device Brand Distinguishing Devices
     * @param customDeviceBrand
     */
    public static void customizeDeviceBrand(String customDeviceBrand){
        VTBaseConfigure.customizeDeviceBrand(customDeviceBrand);
    }

    /**
     *
     *     Check whether finger dd recognition is enabled
     */
    public static boolean isFingerDdEnable() {
        return VTBaseConfigure.isFingerDdEnable();
    }

    /**
     *
     *   Whether the high-image fingertip algorithm is enabled
     */
    public static boolean isHighImageFingerEnable() {
        // Reads getHighImageFingerEnable. There is no setter for it in this class.
        return VTBaseConfigure.getHighImageFingerEnable();
    }

    /**
     *
     *      Set whether finger dd recognition is enabled
     * @param isFingerEnable
     */
    public static void setFingerDdEnable(boolean isFingerEnable) {
        VTBaseConfigure.setFingerDdEnable(isFingerEnable);
    }

    /**
     *
     *            Whether XiaoYa is open
     */
    public static boolean isOpenXiaoYa() {
        return VTBaseConfigure.isOpenXiaoYa();
    }

    /**
     *
     *    Get card group list
     */
    public static List<CardGroupEntity> getCardGroup(){
        return VTBaseConfigure.getCardGroup();
    }

    /**
     *
     *        Set the currently recognized card
     * @param cardID
     */
    public static void setCurCardId(int cardID){
        // The id is forwarded as given, without checking it against getCardGroup().
        VTBaseConfigure.setCurCardId(cardID);
    }

    /**
     *
     *        Get the currently recognized card id.
     * @return cardID
     */
    public static int getCurCardId(){
        return VTBaseConfigure.getCurCardId();
    }

    /**
     *
     *     Set whether card recognition is enabled
     * @param isOpen
     */
    public static void setCardRecognize(boolean isOpen){
        VTBaseConfigure.setCardRecognize(isOpen);
    }

    /**
     *
     *    Get whether card recognition is enabled
     */
    public static boolean isCardRecognize(){
        return VTBaseConfigure.isCardRecognize();
    }
}
