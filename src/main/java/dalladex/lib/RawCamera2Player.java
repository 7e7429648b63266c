/*
 * Opens a Camera2 device on the worker handler and turns its YUV_420_888 images into pool frames.
 * startPreviewAsync posts openCamera, which sets the capture size, fills the frame pool and
 * creates the ImageReader before it opens the device. onOpened then starts a repeating session
 * aimed at the reader's surface. Each image runs onImageAvailable, then processFrameData, then
 * copyImage, then dispatchFrame, and the per-plane scratch arrays are reused from frame to frame.
 * stop posts the teardown of the session, device and reader to the same handler.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.util.Range;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.Collections;

/**
 * Camera2 form of RawCameraPlayer: frames come from an ImageReader on the worker thread, pass the
 * same fps cap and are copied into 1280x720 pool frames (NV21, or NV12 for color mode 1).
 */
@TargetApi(21)
class RawCamera2Player extends RawCameraPlayer {
    private final String camera2Id;
    /**
     * Target frame rate; the auto-exposure range whose upper bound equals it is requested.
     */
    private final int previewFps;
    int previewWidth = 1280;
    int previewHeight = 720;
    /**
     * Scratch copies of the Y, U and V planes; read grows them only when a plane outgrows them.
     */
    byte[] yBuffer, uBuffer, vBuffer;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private ImageReader reader;

    RawCamera2Player(Context context, String cameraId, String cameraName, int poolSize, LocationTracker locationTracker,
                     FrameListener listener, String statsPrefix, int previewFps) {
        super(context, cameraId, cameraName, poolSize, locationTracker, listener, statsPrefix);
        this.camera2Id = cameraId;
        this.previewFps = previewFps;
    }

    @Override
    void startPreviewAsync() {
        // Opening on the worker handler keeps the camera, session and image callbacks on that one
        // thread, since all of them are registered with workerHandler.
        workerHandler.post(this::openCamera);
    }

    /**
     * Sets the capture size before the camera opens.
     */
    void startPreview() {
        previewWidth = 1280;
        previewHeight = 720;
    }

    @Override
    void initFramePool() {
        // Each buffer holds 1280*720*3/2 = 1,382,400 bytes: 921,600 bytes of luma, then 460,800
        // bytes of interleaved chroma, which is exactly what copyImage writes.
        ReleaseNotifyingBuffer[] buffers = new ReleaseNotifyingBuffer[poolSize];
        for (int i = 0; i < poolSize; i++) {
            buffers[i] = new ReleaseNotifyingBuffer(context, framePool, null);
            buffers[i].data = new byte[1280 * 720 * 3 / 2];
        }
        framePool.link(buffers);
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        try {
            // The reader must exist before openCamera, because onOpened calls createSession and
            // that needs reader.getSurface().
            startPreview();
            initFramePool();
            // With at most 3 images in flight, each image has to be closed in processFrameData or
            // the reader stops delivering.
            reader = ImageReader.newInstance(previewWidth, previewHeight, ImageFormat.YUV_420_888, 3);
            reader.setOnImageAvailableListener(this::onImageAvailable, workerHandler);
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(camera2Id);
            manager.openCamera(camera2Id, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(@NonNull CameraDevice camera) {
                    cameraDevice = camera;
                    createSession(camera, characteristics);
                }

                @Override
                public void onDisconnected(@NonNull CameraDevice camera) {
                    camera.close();
                }

                @Override
                public void onError(@NonNull CameraDevice camera, int error) {
                    AppLogger.getInstance(context).logErrorToFile(logTag, "openCamera", "Camera error " + error);
                    camera.close();
                }
            }, workerHandler);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorLine("Unable to start preview from camera2 " + camera2Id);
        }
    }

    private void createSession(CameraDevice camera, CameraCharacteristics characteristics) {
        try {
            CaptureRequest.Builder request = camera.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            request.addTarget(reader.getSurface());
            Range<Integer>[] ranges = characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
            if (ranges != null) {
                for (Range<Integer> range : ranges) {
                    // The loop does not stop at the first match, so the last range with a matching
                    // upper bound wins. For example, with ranges [15,30] then [30,30] and
                    // previewFps 30, [30,30] is set. getUpper() unboxes, so the comparison is by
                    // value.
                    if (range.getUpper() == previewFps) request.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, range);
                }
            }
            // Stabilization is switched off only when the device profile asks for it; otherwise
            // the template default stays.
            if (SystemUtil.getDeviceProfile().shouldDisableVideoStabilization()) {
                request.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
            }
            camera.createCaptureSession(Collections.singletonList(reader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(@NonNull CameraCaptureSession captureSession) {
                    session = captureSession;
                    try {
                        captureSession.setRepeatingRequest(request.build(), null, workerHandler);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession captureSession) {
                    AppLogger.logErrorLine("Camera2 session configuration failed " + camera2Id);
                }
            }, workerHandler);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.getInstance(context).logErrorToFile(logTag, "createSession", "Unable to create camera2 session " + camera2Id + ": " + e);
            AppLogger.logErrorLine("Unable to start preview from camera2 " + camera2Id);
            // A session that cannot be built closes the device, so it is not left open without a
            // session.
            camera.close();
        }
    }

    private void onImageAvailable(ImageReader imageReader) {
        // acquireLatestImage hands back the newest image and discards older ones, so only the most
        // recent frame is processed. It returns null when none is ready.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        long now = SystemUtil.getAdjustedTime();
        lastFrameTime = now;
        framesPreviewed++;
        processFrameData(image, null, now);
    }

    /**
     * Either image or data (a frame already in pool layout) is given; the image is closed here.
     */
    void processFrameData(@Nullable Image image, @Nullable byte[] data, long currentTimeMs) throws IllegalStateException {
        // Every camera frame counts toward the camera stats. Only frames that pass the fps cap
        // count toward the filtered stats and reach the pool.
        updateFrameStat(currentTimeMs, cameraFrameStats, cameraFrameStatsTimes);
        if (!shouldSkipByFpsCap(currentTimeMs)) {
            framesAfterFpsCap++;
            updateFrameStat(currentTimeMs, filteredFrameStats, filteredFrameStatsTimes);
            framePool.consume(buffer -> {
                // An empty pool gives a null buffer, and the frame is counted as dropped.
                if (buffer == null) {
                    framesSkippedDueToPoolEmpty++;
                    return;
                }
                if (image != null) {
                    copyImage(image, buffer.data);
                } else if (data != null) {
                    // Raw data is truncated to whichever of the two arrays is shorter.
                    System.arraycopy(data, 0, buffer.data, 0, Math.min(data.length, buffer.data.length));
                }
                dispatchFrame(buffer, currentTimeMs);
            });
        }
        // The image is closed whether the frame was kept or skipped by the cap; this frees its
        // reader slot.
        if (image != null) {
            image.close();
        }
    }

    /**
     * Scales the image to 1280x720 (nearest pixel) into a semi-planar frame.
     */
    private void copyImage(Image image, byte[] frame) {
        Image.Plane[] planes = image.getPlanes();
        yBuffer = read(planes[0].getBuffer(), yBuffer);
        uBuffer = read(planes[1].getBuffer(), uBuffer);
        vBuffer = read(planes[2].getBuffer(), vBuffer);
        int w = image.getWidth(), h = image.getHeight();
        // Plane 1's row stride and pixel stride are used to index plane 2 as well.
        int yStride = planes[0].getRowStride(), cStride = planes[1].getRowStride(), cPixel = planes[1].getPixelStride();
        for (int y = 0; y < 720; y++) {
            // Nearest-pixel scaling. For a 1920x1080 source, output row 360 reads source row
            // 360*1080/720 = 540, and column 640 reads 640*1920/1280 = 960.
            int row = (y * h / 720) * yStride;
            for (int x = 0; x < 1280; x++) {
                frame[y * 1280 + x] = yBuffer[row + x * w / 1280];
            }
        }
        // Color mode 1 writes U then V (NV12); any other mode writes V then U (NV21).
        boolean uFirst = getColorMode() == 1;
        int out = 1280 * 720;
        for (int y = 0; y < 360; y++) {
            // Chroma is half size in each direction. For h = 1080, output chroma row 180 reads
            // source row 180*540/360 = 270.
            int row = (y * (h / 2) / 360) * cStride;
            for (int x = 0; x < 640; x++) {
                int src = row + (x * (w / 2) / 640) * cPixel;
                frame[out++] = uFirst ? uBuffer[src] : vBuffer[src];
                frame[out++] = uFirst ? vBuffer[src] : uBuffer[src];
            }
        }
    }

    private static byte[] read(ByteBuffer buffer, byte[] into) {
        // The array is replaced only when it is null or too small, so a larger array from an
        // earlier frame is kept.
        if (into == null || into.length < buffer.remaining()) {
            into = new byte[buffer.remaining()];
        }
        buffer.get(into, 0, buffer.remaining());
        return into;
    }

    @Override
    void stop() {
        if (workerHandler != null) {
            // Teardown is queued behind any callbacks already posted to the worker handler. It
            // closes the session before the device and the reader last, then clears the fields.
            workerHandler.post(() -> {
                if (session != null) session.close();
                if (cameraDevice != null) cameraDevice.close();
                if (reader != null) reader.close();
                session = null;
                cameraDevice = null;
                reader = null;
            });
        }
        // The parent's stop runs right away, before the posted teardown has run.
        super.stop();
    }
}
