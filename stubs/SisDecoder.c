/*
 * Stand-in for libSisDecoder, the decoder of the proprietary SIS animated-icon format behind
 * kr.co.syvalin.SISJNI. It decodes nothing: every call answers failure, so a SIS icon shows its
 * still image.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_kr_co_syvalin_SISJNI_jniSISRename(JNIEnv *env, jobject o) {
}

JNIEXPORT jint JNICALL Java_kr_co_syvalin_SISJNI_jniDecodeInfo(JNIEnv *env, jobject o, jbyteArray sis) {
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_syvalin_SISJNI_jniDecodeAnimation(JNIEnv *env, jobject o,
        jbyteArray sis, jbyteArray out, jshort frame, jint w, jint h) {
    return 0;
}
