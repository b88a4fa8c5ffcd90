/*
 * Fixed picture-book SDK settings; initSDK parses UDID_TYPE into the device-id enum.
 */
package bell.ai.cloud.english.module.picturebook;

/**
 * Title: 绘本SDK配置参数
 */
public class PictureBookConfig {
    public static final int LAUNCH_MODE = 0;
    public static final String UDID_TYPE = "DRAVAREN_ID";
    public static final String LICENSE = "YOUR_LICENSE";
    public static final String LICENSE_CARD = "YOUR_CARD_LICENSE";

}
