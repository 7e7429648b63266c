/* Stand-in for the native ADAS library LMLibJni that the SDK loads (dalladex.lib.NativeLMLibFunc).
 * The engines hold a handle and find nothing (no sign, lane or vehicle); the sensor engine keeps sample
 * statistics of the acceleration and flags harsh braking, acceleration and cornering when the
 * longitudinal or lateral acceleration crosses the configured threshold; convertYUVToARGB8888 is a
 * real NV21 conversion. */
#include <jni.h>
#include <stdint.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_dalladex_lib_NativeLMLibFunc_##name

typedef struct { float thr[5]; double n, sum[3], sq[3], max[3], min[3]; jint frames; } Engine;

static Engine *get(JNIEnv *env, jlongArray h) {
    jlong v = 0;
    if (h && (*env)->GetArrayLength(env, h) > 0) (*env)->GetLongArrayRegion(env, h, 0, 1, &v);
    return (Engine *) (intptr_t) v;
}

static jint create(JNIEnv *env, jlongArray h) {
    if (!h || (*env)->GetArrayLength(env, h) < 1) return -1;
    jlong v = (jlong) (intptr_t) calloc(1, sizeof(Engine));
    (*env)->SetLongArrayRegion(env, h, 0, 1, &v);
    return v ? 0 : -1;
}

static jint destroy(JNIEnv *env, jlongArray h) {
    jlong zero = 0;
    free(get(env, h));
    if (h && (*env)->GetArrayLength(env, h) > 0) (*env)->SetLongArrayRegion(env, h, 0, 1, &zero);
    return 0;
}

static void seti(JNIEnv *env, jintArray a, jsize i, jint v) {
    if (a && (*env)->GetArrayLength(env, a) > i) (*env)->SetIntArrayRegion(env, a, i, 1, &v);
}

JNIEXPORT jint FN(initializeProcessSensor)(JNIEnv *env, jclass c, jlongArray h, jint vehicleType, jint drivingType,
                                           jint config, jfloatArray thresholds, jint debug) {
    /* thresholds: 0 braking, 1 cornering, 4 acceleration, in mph/s; 4.5 (the SDK's default) when none is passed */
    if (create(env, h)) return -1;
    Engine *e = get(env, h);
    for (int i = 0; i < 5; i++) e->thr[i] = 4.5f;
    if (thresholds && (*env)->GetArrayLength(env, thresholds) >= 5) (*env)->GetFloatArrayRegion(env, thresholds, 0, 5, e->thr);
    return 0;
}
JNIEXPORT jint FN(destroyProcessSensor)(JNIEnv *env, jclass c, jlongArray h) { return destroy(env, h); }

JNIEXPORT jint FN(resetLTProcessSensor)(JNIEnv *env, jclass c, jlongArray h) {
    Engine *e = get(env, h);
    if (!e) return -1;
    Engine z = {0};
    memcpy(z.thr, e->thr, sizeof z.thr);
    *e = z;
    return 0;
}

/* The mount the SDK checks for stability has x up: y is lateral, z longitudinal (negative braking), in m/s^2.
 * Flags 1 braking, 2 acceleration, 3 cornering; out[5] the event's acceleration, out[39] the longitudinal one;
 * out[30] count, [31..33] variance, [34..36] mean, [40..42] max, [43..45] min of the acceleration. */
JNIEXPORT jint FN(analyzeProcessSensor)(JNIEnv *env, jclass c, jfloatArray accel, jfloatArray gravity, jfloatArray orientation,
                                        jboolean stabilized, jboolean sensorsEnabled, jint suppressSec, jlong t0, jlong t1, jlong t2,
                                        jlongArray h, jfloatArray out, jbooleanArray f0, jbooleanArray f1, jbooleanArray f2,
                                        jbooleanArray f3, jbooleanArray f4, jbooleanArray f5, jintArray gForce) {
    Engine *e = get(env, h);
    jfloat a[3], o[16];
    if (!e || !accel || (*env)->GetArrayLength(env, accel) < 3 || !out || (*env)->GetArrayLength(env, out) < 46) return -1;
    (*env)->GetFloatArrayRegion(env, accel, 0, 3, a);
    e->n++;
    for (int i = 0; i < 3; i++) {
        e->sum[i] += a[i];
        e->sq[i] += (double) a[i] * a[i];
        if (e->n == 1 || a[i] > e->max[i]) e->max[i] = a[i];
        if (e->n == 1 || a[i] < e->min[i]) e->min[i] = a[i];
        double mean = e->sum[i] / e->n;
        o[1 + i] = (jfloat) (e->sq[i] / e->n - mean * mean);
        o[4 + i] = (jfloat) mean;
        o[10 + i] = (jfloat) e->max[i];
        o[13 + i] = (jfloat) e->min[i];
    }
    (*env)->GetFloatArrayRegion(env, out, 37, 3, o + 7);
    o[0] = (jfloat) e->n;
    o[9] = a[2];
    jboolean hit[3] = {a[2] <= -0.447f * e->thr[0], a[2] >= 0.447f * e->thr[4], fabsf(a[1]) >= 0.447f * e->thr[1]};
    jbooleanArray flags[3] = {f1, f2, f3};
    for (int i = 0; i < 3; i++) if (flags[i]) (*env)->SetBooleanArrayRegion(env, flags[i], 0, 1, hit + i);
    jfloat v = hit[2] && !hit[0] && !hit[1] ? a[1] : a[2];
    (*env)->SetFloatArrayRegion(env, out, 5, 1, &v);
    (*env)->SetFloatArrayRegion(env, out, 30, 16, o);
    return 0;
}

JNIEXPORT jint FN(getStdDev)(JNIEnv *env, jclass c, jlongArray h, jint rotation, jint width, jboolean debugOn, jlong deltaTime,
                             jfloat roadStartRatio, jfloat icWidthRatio, jfloat icHeightRatio, jint downSample, jfloat contrast,
                             jint xInterval, jfloatArray contrastDelta, jfloatArray accelDelta, jboolean headPose, jint flipMode) {
    jfloatArray arrs[2] = {contrastDelta, accelDelta};
    jfloat zero = 0;
    for (int k = 0; k < 2; k++)
        for (jsize i = 0, n = arrs[k] ? (*env)->GetArrayLength(env, arrs[k]) : 0; i < n; i++)
            (*env)->SetFloatArrayRegion(env, arrs[k], i, 1, &zero);
    return 0;
}

JNIEXPORT jint FN(initializeForlaneDetect)(JNIEnv *env, jclass c, jlongArray h, jint w, jint ht, jint format) { return create(env, h); }
JNIEXPORT jint FN(destroyForlaneDetect)(JNIEnv *env, jclass c, jlongArray h) { return destroy(env, h); }

/* No lane found; result[11] counts the frames given. */
JNIEXPORT jint FN(processFrameForlaneDetect)(JNIEnv *env, jclass c, jlongArray h, jbyteArray yuv, jint w, jint ht,
                                             jintArray result, jintArray persist, jbyteArray processed) {
    Engine *e = get(env, h);
    if (!e) return -1;
    seti(env, result, 11, ++e->frames);
    return 0;
}

JNIEXPORT jint FN(initializeForVehicleDetect)(JNIEnv *env, jclass c, jlongArray h, jint w, jint ht, jfloat fx, jfloat fy,
                                              jint p1, jint p2, jint p3, jintArray neon) {
    seti(env, neon, 0, 0);
    return create(env, h);
}
JNIEXPORT jint FN(destroyForVehicleDetect)(JNIEnv *env, jclass c, jlongArray h) { return destroy(env, h); }

/* No vehicle: the status pair (present, alert) is 0, 0. */
JNIEXPORT jint FN(processFrameForVehicleDetect)(JNIEnv *env, jclass c, jlongArray h, jbyteArray yuv, jint w, jint ht,
                                                jintArray in, jintArray out, jbyteArray flags, jintArray history, jintArray data,
                                                jintArray status, jint speed, jfloatArray out1, jintArray thresholds, jfloatArray rel) {
    if (!get(env, h)) return -1;
    seti(env, status, 0, 0);
    seti(env, status, 1, 0);
    return 0;
}

JNIEXPORT jint FN(initializeForFullSignDetect)(JNIEnv *env, jclass c, jlongArray h, jint w, jint ht, jint depth, jint format,
                                               jintArray neon) {
    seti(env, neon, 0, 0);
    return create(env, h);
}
JNIEXPORT jint FN(destroyForFullSignDetect)(JNIEnv *env, jclass c, jlongArray h) { return destroy(env, h); }
JNIEXPORT jint FN(setLaneInfoForFullSign)(JNIEnv *env, jclass c, jlongArray h, jintArray laneInfo) { return get(env, h) ? 0 : -1; }

/* No sign (count 0); the frame measure (type slot) is mean luma / 8, so a frame below video black (16) reads dark. */
JNIEXPORT jint FN(processFrameForFullSignDetect)(JNIEnv *env, jclass c, jlongArray h, jbyteArray yuv, jint w, jint ht,
                                                 jintArray speedLimit, jintArray count, jbyteArray signs, jintArray xs, jintArray ys,
                                                 jintArray widths, jintArray heights, jintArray conf, jintArray types, jint speed,
                                                 jintArray debug) {
    if (!get(env, h) || !yuv || w <= 0 || ht <= 0 || (*env)->GetArrayLength(env, yuv) < w * ht) return -1;
    unsigned char *y = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL);
    unsigned long sum = 0, n = 0;
    for (jint i = 0; i < w * ht; i += 16, n++) sum += y[i];
    (*env)->ReleasePrimitiveArrayCritical(env, yuv, y, JNI_ABORT);
    seti(env, count, 0, 0);
    seti(env, types, 0, (jint) (sum / n / 8));
    return 0;
}

/* NV21 (Y plane, then V/U interleaved) to ARGB_8888 bitmap bytes (R, G, B, A in memory), BT.601. */
JNIEXPORT jint FN(convertYUVToARGB8888)(JNIEnv *env, jclass c, jbyteArray yuv, jbyteArray argb, jint w, jint ht, jint padV, jint padH) {
    if (!yuv || !argb || w <= 0 || ht <= 0 || (*env)->GetArrayLength(env, yuv) < w * ht * 3 / 2
        || (*env)->GetArrayLength(env, argb) < w * ht * 4) return -1;
    unsigned char *s = (*env)->GetPrimitiveArrayCritical(env, yuv, NULL), *d = (*env)->GetPrimitiveArrayCritical(env, argb, NULL);
    for (jint j = 0; j < ht; j++)
        for (jint i = 0; i < w; i++) {
            const unsigned char *vu = s + w * ht + (j / 2) * w + (i & ~1);
            int C = 298 * (s[j * w + i] - 16), V = vu[0] - 128, U = vu[1] - 128;
            int rgb[3] = {(C + 409 * V + 128) >> 8, (C - 100 * U - 208 * V + 128) >> 8, (C + 516 * U + 128) >> 8};
            unsigned char *p = d + 4 * ((size_t) j * w + i);
            for (int k = 0; k < 3; k++) p[k] = (unsigned char) (rgb[k] < 0 ? 0 : rgb[k] > 255 ? 255 : rgb[k]);
            p[3] = 255;
        }
    (*env)->ReleasePrimitiveArrayCritical(env, argb, d, 0);
    (*env)->ReleasePrimitiveArrayCritical(env, yuv, s, JNI_ABORT);
    return 0;
}
