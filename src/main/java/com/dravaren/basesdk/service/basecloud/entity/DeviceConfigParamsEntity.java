/*
 * Read-only device configuration: preview size, a region of interest, switches for edge handling,
 * hand proposal and finger reading, several timing values, and three parameter strings.
 */
package com.dravaren.basesdk.service.basecloud.entity;

/**
 * 设备参数 (data of device/deviceConfigParameters), read through DeviceConfig.
 */
public class DeviceConfigParamsEntity {
    private int previewWidth;
    private int previewHeight;
    /**
     * The region is given by its corner and size. Nothing here relates it to the preview size.
     */
    private int roiX;
    private int roiY;
    private int roiWidth;
    private int roiHeight;
    private boolean handleEdge;
    private boolean proposeHand;
    private boolean supportFinger;
    /**
     * The delay and gap values carry no unit in this class.
     */
    private int fingerDelay;
    private int frontGap;
    private int coverGap;
    private int uploadGap;
    /**
     * The three parameter strings are kept raw; any parsing is left to the caller.
     */
    private String cloudParams;
    private String normalImageParams;
    private String highImageParams;

    public int getPreviewWidth() {
        return previewWidth;
    }

    public int getPreviewHeight() {
        return previewHeight;
    }

    public int getRoiX() {
        return roiX;
    }

    public int getRoiY() {
        return roiY;
    }

    public int getRoiWidth() {
        return roiWidth;
    }

    public int getRoiHeight() {
        return roiHeight;
    }

    public boolean isHandleEdge() {
        return handleEdge;
    }

    public boolean isProposeHand() {
        return proposeHand;
    }

    public boolean isSupportFinger() {
        return supportFinger;
    }

    public int getFingerDelay() {
        return fingerDelay;
    }

    public int getFrontGap() {
        return frontGap;
    }

    public int getCoverGap() {
        return coverGap;
    }

    public int getUploadGap() {
        return uploadGap;
    }

    public String getCloudParams() {
        return cloudParams;
    }

    public String getNormalImageParams() {
        return normalImageParams;
    }

    public String getHighImageParams() {
        return highImageParams;
    }
}
