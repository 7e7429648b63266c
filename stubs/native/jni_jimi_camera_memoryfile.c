/* Stand-in for the native library jni_jimi_camera_memoryfile (com.vellatro.camera.carrecorder.CameraMemoryFile).
 * There is no shared camera memory here: every read gives zero bytes, so no frame is ever flagged. */
#include <jni.h>
#include <string.h>

#define FN(name) JNICALL Java_com_vellatro_camera_carrecorder_CameraMemoryFile_##name

JNIEXPORT void FN(native_1init)(JNIEnv *env, jclass c, jint cameraId, jint width, jint height, jint scale, jboolean share) {}

JNIEXPORT jint FN(native_1read)(JNIEnv *env, jclass c, jbyteArray buffer, jint dstOffset, jint srcOffset, jint bytesToRead,
                                jint cameraId, jboolean share) {
    jint len = buffer ? (*env)->GetArrayLength(env, buffer) : 0, n = bytesToRead;
    if (dstOffset < 0 || dstOffset > len || n < 0) return 0;
    if (n > len - dstOffset) n = len - dstOffset;
    if (n) {
        char *p = (*env)->GetPrimitiveArrayCritical(env, buffer, NULL);
        memset(p + dstOffset, 0, (size_t) n);
        (*env)->ReleasePrimitiveArrayCritical(env, buffer, p, 0);
    }
    return bytesToRead;
}

JNIEXPORT void FN(native_1shareBufferEnable)(JNIEnv *env, jclass c, jint cameraId, jboolean enabled, jboolean forced) {}
