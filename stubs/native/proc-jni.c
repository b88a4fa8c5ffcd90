/*
 * Stand-in for the native libproc-jni (cn.dravaren.fdslite.Proc), the image pre-processing
 * pipeline. The real pipeline is not available. This stand-in records the size the steps ask
 * for and returns a zero-filled frame of that size (output width x height x 3 for an RGB
 * conversion, else x the input channels); points map by scaling between input and output size.
 * Its state lives in the Java field "long ptr".
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int in_w, in_h, in_ch;
    int resize_w, resize_h;
    int rotate_swap;       /* 90 / 270 swap the axes */
    int top, bottom, left, right;
    int crop_w, crop_h;
    int pad_tb, pad_lr;
    int square;
    int rgb;
} proc_t;

static jfieldID ptr_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    return (*env)->GetFieldID(env, cls, "ptr", "J");
}

static proc_t *get(JNIEnv *env, jobject thiz) {
    return (proc_t *) (intptr_t) (*env)->GetLongField(env, thiz, ptr_field(env, thiz));
}

/* output size for an input of w x h */
static void out_size(const proc_t *p, int w, int h, int *ow, int *oh) {
    if (p->crop_w > 0 && p->crop_h > 0) { w = p->crop_w; h = p->crop_h; }
    if (p->resize_w > 0 && p->resize_h > 0) { w = p->resize_w; h = p->resize_h; }
    if (p->rotate_swap) { int t = w; w = h; h = t; }
    h -= p->top + p->bottom;
    w -= p->left + p->right;
    h += p->pad_tb;
    w += p->pad_lr;
    if (p->square) { int m = w > h ? w : h; w = m; h = m; }
    if (w < 1) w = 1;
    if (h < 1) h = 1;
    *ow = w; *oh = h;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nConstruct(JNIEnv *env, jobject thiz) {
    proc_t *p = calloc(1, sizeof(proc_t));
    (*env)->SetLongField(env, thiz, ptr_field(env, thiz), (jlong) (intptr_t) p);
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nDestruct(JNIEnv *env, jobject thiz) {
    free(get(env, thiz));
    (*env)->SetLongField(env, thiz, ptr_field(env, thiz), 0);
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddConvertColor(JNIEnv *env, jobject thiz) {
    get(env, thiz)->rgb = 1;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddCrop(JNIEnv *env, jobject thiz, jint x, jint y, jint w, jint h) {
    (void) x; (void) y;
    proc_t *p = get(env, thiz);
    p->crop_w = w; p->crop_h = h;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddOffsetCrop(JNIEnv *env, jobject thiz, jint top, jint bottom, jint left, jint right) {
    proc_t *p = get(env, thiz);
    p->top += top; p->bottom += bottom; p->left += left; p->right += right;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddPad(JNIEnv *env, jobject thiz, jint top, jint bottom, jint left, jint right) {
    proc_t *p = get(env, thiz);
    p->pad_tb += top + bottom; p->pad_lr += left + right;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddRectify(JNIEnv *env, jobject thiz, jint flip, jint rotate) {
    (void) flip;
    get(env, thiz)->rotate_swap = (rotate == 90 || rotate == 270);
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddResize(JNIEnv *env, jobject thiz, jint w, jint h) {
    proc_t *p = get(env, thiz);
    p->resize_w = w; p->resize_h = h;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nAddSquare(JNIEnv *env, jobject thiz) {
    get(env, thiz)->square = 1;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nBuild__(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL Java_cn_dravaren_fdslite_Proc_nBuild__III(JNIEnv *env, jobject thiz, jint w, jint h, jint ch) {
    proc_t *p = get(env, thiz);
    p->in_w = w; p->in_h = h; p->in_ch = ch;
}

JNIEXPORT jbyteArray JNICALL Java_cn_dravaren_fdslite_Proc_nForward___3BIII(JNIEnv *env, jobject thiz,
        jbyteArray image, jint w, jint h, jint ch) {
    (void) image;
    proc_t *p = get(env, thiz);
    int ow, oh;
    p->in_w = w; p->in_h = h; p->in_ch = ch;
    out_size(p, w, h, &ow, &oh);
    int och = p->rgb ? 3 : ch;
    /* NV21 input (ch 1) without conversion stays NV21: luma plus half-size chroma */
    jsize len = (p->rgb || ch != 1) ? (jsize) ow * oh * och : (jsize) ow * oh * 3 / 2;
    return (*env)->NewByteArray(env, len); /* zero-filled */
}

static jintArray map_point(JNIEnv *env, proc_t *p, jint x, jint y, int forward) {
    int ow, oh;
    out_size(p, p->in_w, p->in_h, &ow, &oh);
    jint xy[2] = {x, y};
    if (p->in_w > 0 && p->in_h > 0) {
        if (forward) {
            xy[0] = (jint) ((long) x * ow / p->in_w);
            xy[1] = (jint) ((long) y * oh / p->in_h);
        } else {
            xy[0] = (jint) ((long) x * p->in_w / ow);
            xy[1] = (jint) ((long) y * p->in_h / oh);
        }
    }
    jintArray result = (*env)->NewIntArray(env, 2);
    (*env)->SetIntArrayRegion(env, result, 0, 2, xy);
    return result;
}

JNIEXPORT jintArray JNICALL Java_cn_dravaren_fdslite_Proc_nForward__II(JNIEnv *env, jobject thiz, jint x, jint y) {
    return map_point(env, get(env, thiz), x, y, 1);
}

JNIEXPORT jintArray JNICALL Java_cn_dravaren_fdslite_Proc_nBackward(JNIEnv *env, jobject thiz, jint x, jint y) {
    return map_point(env, get(env, thiz), x, y, 0);
}
