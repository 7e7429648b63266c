/*
 * Forwards each call to native code for a shared-memory camera buffer, keyed by camera id. The
 * object itself holds no state, so reads go through static calls once the constructor has set up
 * the native side.
 */
package com.vellatro.camera.carrecorder;

import java.io.IOException;

class CameraMemoryFile {

    static {
        // Runs when the class is first initialized, before any of the native methods below can be
        // called.
        System.loadLibrary("jni_jimi_camera_memoryfile");
    }

    /**
     * A native setup failure surfaces as IOException, which RawPreview uses to decide whether
     * polling may start.
     */
    CameraMemoryFile(int cameraId, int width, int height, int scale, boolean shareBufferEnable) throws IOException {
        native_init(cameraId, width, height, scale, shareBufferEnable);
    }

    /**
     * Reads from srcOffset of the shared memory into the start of buffer. Returns bytesToRead as
     * given, not the count native_read reports.
     */
    static int read(byte[] buffer, int srcOffset, int bytesToRead, int cameraId, boolean shareBufferEnable)
            throws IOException {
        native_read(buffer, 0, srcOffset, bytesToRead, cameraId, shareBufferEnable);
        return bytesToRead;
    }


    static void enableShareBuffer(int cameraId, boolean isEnable, boolean isForced) {
        native_shareBufferEnable(cameraId, isEnable, isForced);
    }

    private static native void native_init(int cameraId, int width, int height, int scale, boolean shareBufferEnable)
            throws IOException;

    private static native int native_read(byte[] buffer, int dstOffset, int srcOffset, int bytesToRead, int cameraId,
            boolean shareBufferEnable) throws IOException;

    private static native void native_shareBufferEnable(int cameraId, boolean enabled, boolean isForced);
}
