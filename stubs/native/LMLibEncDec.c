/* Stand-in for the native library LMLibEncDec that the SDK loads (dalladex.lib.NativeLMLibFunc).
 * Not the real cipher: a reversible transform of its own.
 * performEncrypt: 4-byte big-endian plain length, then each byte XOR 0x5A; getEncryptFileSize(n) = n + 4.
 * performLMWebEncrypt: nonce XOR salt (cycled), then the salt. performWebDecrypt: data XOR iv (cycled). */
#include <jni.h>
#include <string.h>

#define FN(name) JNICALL Java_dalladex_lib_NativeLMLibFunc_##name
#define K 0x5A

static jint fit(JNIEnv *env, jbyteArray a, jint len) {
    jint n = a ? (*env)->GetArrayLength(env, a) : -1;
    return len < 0 || len > n ? -1 : len;
}

JNIEXPORT jint FN(getEncryptFileSize)(JNIEnv *env, jclass c, jint len) { return len < 0 ? -1 : len + 4; }

JNIEXPORT jint FN(getDecryptFileSize)(JNIEnv *env, jclass c, jbyteArray enc) {
    jint n = enc ? (*env)->GetArrayLength(env, enc) : 0;
    unsigned char h[4];
    if (n < 4) return -1;
    (*env)->GetByteArrayRegion(env, enc, 0, 4, (jbyte *) h);
    jint len = (jint) ((unsigned) h[0] << 24 | h[1] << 16 | h[2] << 8 | h[3]);
    return len == n - 4 ? len : -1;
}

JNIEXPORT jint FN(performEncrypt)(JNIEnv *env, jclass c, jbyteArray src, jint srcLen, jbyteArray dst, jint dstLen) {
    jint n = fit(env, src, srcLen);
    if (n < 0 || fit(env, dst, dstLen) < n + 4) return -1;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL), *d = (*env)->GetByteArrayElements(env, dst, NULL);
    d[0] = (jbyte) (n >> 24); d[1] = (jbyte) (n >> 16); d[2] = (jbyte) (n >> 8); d[3] = (jbyte) n;
    for (jint i = 0; i < n; i++) d[4 + i] = (jbyte) (s[i] ^ K);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
    return n + 4;
}

JNIEXPORT jint FN(performDecrypt)(JNIEnv *env, jclass c, jbyteArray enc, jint encLen, jbyteArray dst, jint dstLen) {
    jint n = fit(env, enc, encLen);
    if (n < 0 || n != (*env)->GetArrayLength(env, enc)) return -1;
    n = Java_dalladex_lib_NativeLMLibFunc_getDecryptFileSize(env, c, enc);
    if (n < 0 || fit(env, dst, dstLen) < n) return -1;
    jbyte *s = (*env)->GetByteArrayElements(env, enc, NULL), *d = (*env)->GetByteArrayElements(env, dst, NULL);
    for (jint i = 0; i < n; i++) d[i] = (jbyte) (s[4 + i] ^ K);
    (*env)->ReleaseByteArrayElements(env, enc, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
    return n;
}

/* Called as (nonce, nonceLen, salt, saltLen, out, outLen); out = (nonce XOR salt) + salt. */
JNIEXPORT jint FN(performLMWebEncrypt)(JNIEnv *env, jclass c, jbyteArray src, jint srcLen, jbyteArray salt, jint saltLen,
                                       jbyteArray dst, jint dstLen) {
    jint n = fit(env, src, srcLen), m = fit(env, salt, saltLen);
    if (n < 0 || m <= 0 || fit(env, dst, dstLen) < n + m) return -1;
    jbyte *s = (*env)->GetByteArrayElements(env, src, NULL), *k = (*env)->GetByteArrayElements(env, salt, NULL);
    jbyte *d = (*env)->GetByteArrayElements(env, dst, NULL);
    for (jint i = 0; i < n; i++) d[i] = (jbyte) (s[i] ^ k[i % m]);
    memcpy(d + n, k, (size_t) m);
    (*env)->ReleaseByteArrayElements(env, src, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, salt, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
    return n + m;
}

/* Called as (enc, encLen, out, outLen, iv, tag); out = enc XOR iv (cycled; a plain copy when iv is empty). */
JNIEXPORT jint FN(performWebDecrypt)(JNIEnv *env, jclass c, jbyteArray enc, jint encLen, jbyteArray dst, jint dstLen,
                                     jbyteArray iv, jbyte tag) {
    jint n = fit(env, enc, encLen), m = iv ? (*env)->GetArrayLength(env, iv) : 0;
    if (n <= 0 || fit(env, dst, dstLen) < n) return -1;
    jbyte *s = (*env)->GetByteArrayElements(env, enc, NULL), *d = (*env)->GetByteArrayElements(env, dst, NULL);
    jbyte *k = m ? (*env)->GetByteArrayElements(env, iv, NULL) : NULL;
    for (jint i = 0; i < n; i++) d[i] = (jbyte) (m ? s[i] ^ k[i % m] : s[i]);
    if (k) (*env)->ReleaseByteArrayElements(env, iv, k, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, enc, s, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, d, 0);
    return n;
}
