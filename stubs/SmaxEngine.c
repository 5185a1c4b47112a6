/*
 * Stand-in for libSmaxEngine, the native renderer behind SmaxInterface that draws the glass
 * cover page and the app drawer. It draws nothing and answers 0, except that every touch it is
 * handed goes straight back to SmaxInterface.callback_getMouseEventReturn, as an engine that uses
 * no touch does, so touches on the cover page reach the desktop.
 */
#include <jni.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_syvalin_mxhome_SmaxInterface_##name

static jint touch(JNIEnv *env, jobject self, jint event, jint x, jint y, jint time) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "callback_getMouseEventReturn", "(IIII)V");
    if (m != NULL) {
        (*env)->CallVoidMethod(env, self, m, event, x, y, time);
    }
    return 0;
}

FN(jbyte, nativeCheckPixelFromBitmap)(JNIEnv *env, jclass c, jobject b) { return 0; }
FN(jint, nativeLockBitmap)(JNIEnv *env, jclass c, jobject b) { return 0; }
FN(jbyte, nativeUnLockBitmap)(JNIEnv *env, jclass c, jobject b) { return 0; }
FN(jint, fileOpen)(JNIEnv *env, jobject o, jstring name, jint len) { return 0; }
FN(jint, fileClose)(JNIEnv *env, jobject o, jint fd) { return 0; }
FN(jint, fileRead)(JNIEnv *env, jobject o, jint fd, jbyteArray buf, jint len) { return 0; }
FN(jint, fileWrite)(JNIEnv *env, jobject o, jint fd, jbyteArray buf, jint len) { return 0; }
FN(jint, launch)(JNIEnv *env, jobject o, jstring url, jint x, jint y) { return 0; }
FN(jint, handlePlayerEvent)(JNIEnv *env, jobject o, jint id, jint event, jint x, jint y) {
    return touch(env, o, event, x, y, 0);
}
FN(jint, handlePlayerEventTime)(JNIEnv *env, jobject o, jint id, jint event, jint x, jint y, jlong t) {
    return touch(env, o, event, x, y, (jint) t);
}
FN(jint, setFlashVar)(JNIEnv *env, jobject o, jstring n, jstring v) { return 0; }
FN(jint, setFlashVarEx)(JNIEnv *env, jobject o, jstring n, jstring v, jchar sep) { return 0; }
FN(jint, setBackgroundColor)(JNIEnv *env, jobject o, jint a, jint b, jint c, jint d) { return 0; }
FN(jint, setBackgroundColorAlpha)(JNIEnv *env, jobject o, jint alpha) { return 0; }
FN(jint, resizeFrame)(JNIEnv *env, jobject o, jint w, jint h) { return 0; }
FN(jint, eventQueueDeleteAll)(JNIEnv *env, jobject o) { return 0; }
FN(jint, destroy)(JNIEnv *env, jobject o) { return 0; }
FN(jint, setFullupdateMode)(JNIEnv *env, jobject o, jint mode) { return 0; }
FN(jint, externalInterface)(JNIEnv *env, jobject o, jint mode) { return 0; }
FN(jint, getDebugUsedMem)(JNIEnv *env, jobject o) { return 0; }
FN(jint, getDebugUsedAdapterMem)(JNIEnv *env, jobject o) { return 0; }
FN(jint, getDebugUsedTexMem)(JNIEnv *env, jobject o) { return 0; }
FN(jint, getDebugUsedN3TexMem)(JNIEnv *env, jobject o) { return 0; }
FN(jint, launchwithtype)(JNIEnv *env, jobject o, jstring s, jint b, jint p, jint v) { return 0; }
FN(jint, sendExtendedEvent)(JNIEnv *env, jobject o, jobjectArray events, jint count) { return 0; }
