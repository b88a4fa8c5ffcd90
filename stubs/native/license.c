/*
 * Stand-in for the SDK's native liblicense (com.dravaren.basesdk.login.LicenseGenerator).
 * The real library's licence computation is not available. This stand-in makes NO key: it
 * returns a string in the "license|appCode" form that carries no licence, so the SDK cloud's
 * login/license refuses it and LoginManager reports onInitFail.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_com_dravaren_basesdk_login_LicenseGenerator_nGenerateLicense(JNIEnv *env, jobject thiz,
        jstring authCode, jstring deviceId, jstring deviceBrand) {
    (void) thiz; (void) authCode; (void) deviceId; (void) deviceBrand;
    return (*env)->NewStringUTF(env, "NO_LICENSE|NO_APPCODE");
}
