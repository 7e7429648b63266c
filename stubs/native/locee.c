/* Stand-in for the native locee library behind co.dalladex.locee.TileConsumer (no Java code loads it yet).
 * Accepting a tile does nothing. */
#include <jni.h>

JNIEXPORT void JNICALL Java_co_dalladex_locee_TileConsumer__1accept(JNIEnv *env, jobject self, jobject tile) {}
