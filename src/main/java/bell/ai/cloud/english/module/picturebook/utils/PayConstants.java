/*
 * Integer codes for payment results and a sign-in conflict; the fields are public and static but
 * not final.
 */
package bell.ai.cloud.english.module.picturebook.utils;

public class PayConstants {

    public static int PAY_BACK_TO_PAY_FAILURE = 0x00010001;

    public static int PAY_BACK_TO_LOGINOUT = 0x00010002;

    public static int PAY_BACK_TO_PAY_SUCCESS = 0x00010003;

    public static int ERROR_CODE_OTHER_DEVICE_LOGIN = 1002; //账号在别处登录
}
