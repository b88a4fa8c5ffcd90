/*
 * Integer error numbers 1 to 6 for FDSSERVER failures: null implementation, license info, hand and
 * finger model creation, verification and image size.
 */
package com.dravaren.offlinefinger.utils;

public class ErrorCode {
    public static final int ERRNO_FDSSERVER_NULL_IMPLEMENTATION = 0x1;
    public static final int ERRNO_FDSSERVER_GET_LICENSE_INFO_FAIL = 0x2;
    public static final int ERRNO_FDSSERVER_HAND_MODEL_CREATE_FAIL = 0x3;
    public static final int ERRNO_FDSSERVER_FINGER_MODEL_CREATE_FAIL = 0x4;
    public static final int ERRNO_FDSSERVER_INCORRECT_VERIFICATION = 0x5;
    public static final int ERRNO_FDSSERVER_INVALID_IMAGE_SIZE = 0x6;
}
