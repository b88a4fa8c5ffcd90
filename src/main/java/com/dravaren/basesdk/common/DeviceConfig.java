/*
 * Singleton that wraps the latest DeviceConfigParamsEntity. Each getter reads the current entity,
 * so after load every later call sees the new values. It covers preview size, region of interest,
 * edge, hand and finger switches, finger delay, the front, cover and upload gaps, and three
 * parameter strings.
 */
package com.dravaren.basesdk.common;

import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;

/**
 * 设备参数: holds the device parameters the server returns from device/deviceConfigParameters.
 * Until load is called every value is 0, false or null.
 */
public class DeviceConfig {
    private static final DeviceConfig INSTANCE = new DeviceConfig();

    /**
     * A load replaces every value at once; nothing from the previous entity is kept.
     */
    private DeviceConfigParamsEntity params = new DeviceConfigParamsEntity();

    public static DeviceConfig get() {
        return INSTANCE;
    }

    private DeviceConfig() {
    }

    /**
     * A null entity keeps the values already held.
     */
    public void load(DeviceConfigParamsEntity entity) {
        if (entity != null) {
            // The reference is stored as is, so later changes to that entity object show through
            // the getters.
            params = entity;
        }
    }

    /**
     * Like every getter below, this reads the current params on each call instead of caching.
     */
    public int getPreviewWidth() {
        return params.getPreviewWidth();
    }

    public int getPreviewHeight() {
        return params.getPreviewHeight();
    }

    /**
     * ROI x, y, width and height come straight from the entity.
     */
    public int getRoiX() {
        return params.getRoiX();
    }

    public int getRoiY() {
        return params.getRoiY();
    }

    public int getRoiWidth() {
        return params.getRoiWidth();
    }

    public int getRoiHeight() {
        return params.getRoiHeight();
    }

    public boolean isHandleEdge() {
        return params.isHandleEdge();
    }

    public boolean isProposeHand() {
        return params.isProposeHand();
    }

    public boolean isSupportFinger() {
        return params.isSupportFinger();
    }

    public int getFingerDelay() {
        return params.getFingerDelay();
    }

    public int getFrontGap() {
        return params.getFrontGap();
    }

    public int getCoverGap() {
        return params.getCoverGap();
    }

    public int getUploadGap() {
        return params.getUploadGap();
    }

    public String getCloudParams() {
        return params.getCloudParams();
    }

    public String getNormalImageParams() {
        return params.getNormalImageParams();
    }

    public String getHighImageParams() {
        return params.getHighImageParams();
    }
}
