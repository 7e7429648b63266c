/* Stand-in for the native library android-vpn-resolver-lib that the SDK loads (dalladex.lib.NativeVpnConnection).
 * It relays nothing: jni_run holds the tunnel thread until jni_stop is called on the same context. */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>

#define FN(name) JNICALL Java_dalladex_lib_NativeVpnConnection_##name

typedef struct { pthread_mutex_t lock; pthread_cond_t cond; int stopped, loglevel; } Context;

JNIEXPORT jlong FN(jni_1init)(JNIEnv *env, jobject self) {
    Context *c = calloc(1, sizeof(Context));
    if (!c) return 0;
    pthread_mutex_init(&c->lock, NULL);
    pthread_cond_init(&c->cond, NULL);
    return (jlong) (intptr_t) c;
}

JNIEXPORT void FN(jni_1start)(JNIEnv *env, jobject self, jlong ctx, jint loglevel) {
    if (ctx) ((Context *) (intptr_t) ctx)->loglevel = loglevel;
}

JNIEXPORT void FN(jni_1run)(JNIEnv *env, jobject self, jlong ctx, jint tun) {
    Context *c = (Context *) (intptr_t) ctx;
    if (!c) return;
    pthread_mutex_lock(&c->lock);
    while (!c->stopped) pthread_cond_wait(&c->cond, &c->lock);
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void FN(jni_1stop)(JNIEnv *env, jobject self, jlong ctx) {
    Context *c = (Context *) (intptr_t) ctx;
    if (!c) return;
    pthread_mutex_lock(&c->lock);
    c->stopped = 1;
    pthread_cond_broadcast(&c->cond);
    pthread_mutex_unlock(&c->lock);
}

JNIEXPORT void FN(jni_1done)(JNIEnv *env, jobject self, jlong ctx) {
    Context *c = (Context *) (intptr_t) ctx;
    if (!c) return;
    pthread_cond_destroy(&c->cond);
    pthread_mutex_destroy(&c->lock);
    free(c);
}
