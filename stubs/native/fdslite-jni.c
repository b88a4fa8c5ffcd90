/*
 * Stand-in for the native libfdslite-jni (cn.dravaren.fdslite.FDSLite), the on-device fingertip
 * detector. The real detector and its licence checks are not available. This stand-in builds
 * nothing and checks nothing: construction reports success, and every detection reports no
 * fingertip (status 0, both points -1).
 */
#include <jni.h>

static jlong last_errno = 0;

JNIEXPORT jint JNICALL
Java_cn_dravaren_fdslite_FDSLite_nConstruct(JNIEnv *env, jobject thiz, jobject appContext,
        jint width, jint height, jint channels, jint numThreads, jstring licenseFile) {
    (void) env; (void) thiz; (void) appContext; (void) width; (void) height; (void) channels;
    (void) numThreads; (void) licenseFile;
    last_errno = 0;
    return 0;
}

JNIEXPORT void JNICALL
Java_cn_dravaren_fdslite_FDSLite_nDestruct(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT jintArray JNICALL
Java_cn_dravaren_fdslite_FDSLite_nDetect(JNIEnv *env, jobject thiz, jbyteArray image, jstring licenseData) {
    (void) thiz; (void) image; (void) licenseData;
    /* [0] status, [1..3] stable point x, y, value, [4..6] real-time point x, y, value */
    jint none[7] = {0, -1, -1, 0, -1, -1, 0};
    jintArray result = (*env)->NewIntArray(env, 7);
    (*env)->SetIntArrayRegion(env, result, 0, 7, none);
    return result;
}

JNIEXPORT jlong JNICALL
Java_cn_dravaren_fdslite_FDSLite_nGetErrno(JNIEnv *env, jclass clazz) {
    (void) env; (void) clazz;
    return last_errno;
}

JNIEXPORT void JNICALL
Java_cn_dravaren_fdslite_FDSLite_nSetRejection(JNIEnv *env, jobject thiz, jint kl, jint ku, jint bu, jdouble br) {
    (void) env; (void) thiz; (void) kl; (void) ku; (void) bu; (void) br;
}
