/*
 * Polls a native shared camera buffer on its own HandlerThread and hands each new frame to a
 * CallBack. The constructor sizes two frame arrays, starts the thread and initializes
 * CameraMemoryFile. readShareBuffer then starts a loop of message 0. Each run reads the header,
 * copies a fresh frame into the active array, delivers it, and reschedules itself every
 * frameIntervalMs while running is set. closeShareBuffer stops the loop and quits the thread.
 */
package com.vellatro.camera.carrecorder;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;

public class RawPreview {
    private int frameSize;
    private String tag = "RawPreview";
    private RawPreview.PreviewHandler handler;
    private RawPreview.CallBack callBack;
    /**
     * Written by callers and read on the handler thread, hence volatile; handleMessage queues the
     * next poll only while it is true.
     */
    private volatile boolean running = false;
    private PreviewBuffer buffer;
    private boolean shareBufferEnabled = true;
    private int previewWidth = 1280;
    private int previewHeight = 720;
    private boolean memoryFileReady = false;
    private CameraMemoryFile memoryFile;

    private int sdkFramerate = 15;
    private int sdkBitrate = -1;
    /**
     * Milliseconds between polls: at 15 fps, 1000/15 = 66.67, which is truncated to 66.
     */
    private int frameIntervalMs = (int) (1.0f / sdkFramerate * 1000.0f);

    private int cameraId;

    public RawPreview(Context ctx, int cameraId, int previewWidth, int previewHeigth, int scale, boolean shareBufferEnable, int sdkFramerate) {
        this.tag = "RawPreview" + cameraId;
        this.cameraId = cameraId;
        this.shareBufferEnabled = shareBufferEnable;
        this.sdkFramerate = sdkFramerate;
        // Not range-checked here, unlike setSdkFramerate; e.g. 25 gives 40 ms.
        frameIntervalMs = (int) (1.0f / sdkFramerate * 1000.0f);
        HandlerThread thread = new HandlerThread(this.tag);
        thread.start();
        this.handler = new RawPreview.PreviewHandler(thread.getLooper());
        // Scale divides both dimensions with integer division: 1280x720 at scale 2 becomes
        // 640x360.
        if (scale == 1) {
            this.previewWidth = previewWidth;
            this.previewHeight = previewHeigth;
        } else {
            this.previewWidth = previewWidth / scale;
            this.previewHeight = previewHeigth / scale;
        }

        // One and a half bytes per pixel: 1280x720 gives 1382400 bytes, and 640x360 gives 345600.
        this.frameSize = this.previewWidth * this.previewHeight * 3 / 2;

        buffer = new PreviewBuffer();
        if (frameSize > 0) {
            buffer.frameBuffer0 = new byte[frameSize];
            buffer.frameBuffer1 = new byte[frameSize];
        }

        // If native setup throws, memoryFileReady stays false and memoryFile stays null, so
        // readShareBuffer never starts polling and setShareBufferEnable does nothing.
        try {
            memoryFile = new CameraMemoryFile(cameraId, this.previewWidth, this.previewHeight, scale, shareBufferEnable);
            memoryFileReady = true;
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public CallBack getCallBack() {
        return this.callBack;
    }

    public void setCallBack(CallBack callback) {
        this.callBack = callback;
    }

    public void setShareBufferEnable(boolean isEnable, boolean isForced) {
        if (this.memoryFile != null) {
            CameraMemoryFile.enableShareBuffer(this.cameraId, isEnable, isForced);
        }
    }

    public void readShareBuffer() {
        this.running = true;
        // running is set even when polling cannot start. Removing any queued message 0 first keeps
        // repeated calls from starting two loops, and the first read comes after 100 ms.
        if (this.handler != null && this.memoryFileReady) {
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 100);
        }
    }

    /**
     * Clearing running stops rescheduling; dropping the callback stops frames from being
     * delivered. The polling thread ends, so a closed preview is not read again.
     */
    public void closeShareBuffer() {
        this.running = false;
        handler.removeMessages(0);
        handler.removeCallbacksAndMessages((Object) null);
        this.callBack = null;
        handler.getLooper().quitSafely();
    }

    public int getSdkFramerate(){
        return sdkFramerate;
    }

    public int getSdkBitrate(){ return sdkBitrate; }

    public void setSdkFramerate(int frameRate){
        // Values outside 1..30 are ignored; e.g. 30 gives 33 ms, since 1000/30 = 33.3 is
        // truncated.
        if (frameRate > 0 && frameRate <=30){
            sdkFramerate = frameRate;
            frameIntervalMs = (int) (1.0f / sdkFramerate * 1000.0f);
        }
    }

    public void setSdkBitrate(int bitrate) {
        sdkBitrate = bitrate;
    }

    /**
     * Called on the handler thread with one of the two frame arrays, which the frame after next
     * overwrites.
     */
    public interface CallBack {
        void processData(byte[] data);
    }

    final class PreviewHandler extends Handler {
        private RawPreview owner;

        public PreviewHandler(Looper looper) {
            super(looper);
            this.owner = RawPreview.this;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    try {
                        if (RawPreview.this.memoryFile == null) {
                            return;
                        }

                        // Header byte 0 flags a new frame, byte 1 holds the camera id it belongs to
                        CameraMemoryFile.read(buffer.header, 0, 2, cameraId, shareBufferEnabled);
                        // Frames whose flag is clear, or whose id belongs to another camera, are
                        // skipped, and the poll is simply rescheduled.
                        if (buffer.header[0] != 0 && buffer.header[1] == cameraId) {
                            // The frame follows the 4-byte header
                            if (buffer.activeIndex == 0) {
                                CameraMemoryFile.read(buffer.frameBuffer0, 4, buffer.frameBuffer0.length, cameraId, shareBufferEnabled);
                            } else {
                                CameraMemoryFile.read(buffer.frameBuffer1, 4, buffer.frameBuffer1.length, cameraId, shareBufferEnabled);
                            }

                            buffer.header[0] = 0;
                            RawPreview.CallBack cb = RawPreview.this.callBack;
                            if (cb != null) {
                                if (buffer.activeIndex == 0) {
                                    cb.processData(buffer.frameBuffer0);
                                } else {
                                    cb.processData(buffer.frameBuffer1);
                                }

                                // Toggles 0, 1, 0, ... so consecutive frames go into different
                                // arrays; it advances only when a callback took the frame.
                                buffer.activeIndex = ++buffer.activeIndex % 2;
                            }
                        }
                        // Both branches use the same interval, and removeMessages keeps a single
                        // poll pending.
                        if (RawPreview.this.running) {
                            handler.removeMessages(0);
                            if (cameraId == 0) {
                                handler.sendEmptyMessageDelayed(0, frameIntervalMs);
                            } else {
                                handler.sendEmptyMessageDelayed(0, frameIntervalMs);
                            }

                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed read still reschedules at the normal interval, so one error
                        // does not end the loop.
                        if (RawPreview.this.running) {
                            handler.removeMessages(0);
                            handler.sendEmptyMessageDelayed(0, frameIntervalMs);
                        }
                        return;
                    }
                // Runs closeShareBuffer on this thread, which stops the loop and quits the looper.
                case 1:
                    this.owner.closeShareBuffer();
            }
        }
    }

}
