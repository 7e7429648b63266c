/*
 * Opens one camera through CameraManager, builds a preview capture session over the caller's
 * surfaces, and starts a repeating request; the outcome is reported through OpenCallback, and
 * release tears the session and device down. The open is asynchronous. openCamera leads to
 * onOpened, which creates the capture session, and its onConfigured sets auto control, EDOF focus,
 * stabilization and an optional FPS range before starting the repeating request on SampleQueue's
 * handler. release and these callbacks share the released flag, so a device or session that
 * arrives after release is closed instead of kept.
 */
package dalladex.lib;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.view.Surface;

import com.vellatro.camera.carrecorder.RawPreview;

import androidx.annotation.NonNull;

import java.util.List;

@TargetApi(21)
final class Camera2Session {
    CameraDevice cameraDevice;
    CaptureRequest.Builder requestBuilder;
    CameraCaptureSession captureSession;
    String cameraId;
    Context context;
    private CameraManager cameraManager;
    /**
     * Set by release and checked in onOpened and onConfigured, which can run after release because
     * the open completes later on the handler thread.
     */
    boolean released = false;

    Camera2Session(Context context, CameraManager manager, String id) {
        this.context = context;
        cameraManager = manager;
        cameraId = id;
    }

    /**
     * Returns before the camera is open, and the result arrives later through callback. A null
     * callback is allowed and is then skipped.
     */
    final void open(final List<Surface> surfaces, Range<Integer> fpsRange, final OpenCallback callback) {
       // On the device model checked here, the open is delayed by one second on the calling
       // thread. An interrupt only cuts the wait short, and the open still goes ahead.
       String model = SystemUtil.getDeviceProfile().getModel();
       if (model != null && model.equals("JC400P")) {
           AppLogger.getInstance(context).logToFile("Camera2OpenAndStartStream", "openAndStartCamera2Streaming", "Waiting for a second to open camera");
           try {
               Thread.sleep(1000);
           } catch (InterruptedException e) {
               e.printStackTrace();
           }
       }
        CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
            @Override
            public void onOpened(@NonNull CameraDevice camera) {
                // release ran while the open was pending, so the new device is closed at once and
                // the caller is told the open failed.
                if (released) {
                    if (callback != null) callback.openFailed();
                    camera.close();
                    return;
                }
                cameraDevice = camera;

                try {
                    // Builds a preview-template request that targets every supplied surface. The
                    // same list is passed to createCaptureSession, so the request targets match
                    // the session outputs.
                    requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                    for (Surface surface : surfaces) {
                        requestBuilder.addTarget(surface);
                    }

                    CameraCaptureSession.StateCallback captureSessionStateCallback = new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // release ran during session configuration. It found no session to
                            // close, so the session is closed here, and the device is also closed
                            // if it is still held. No callback is made on this path.
                            if (released) {
                                try {
                                    session.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    if (cameraDevice != null) cameraDevice.close();
                                    cameraDevice = null;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }

                            if (cameraDevice == null) {
                                if (callback != null) callback.openFailed();
                                return;
                            }
                            captureSession = session;

                            try {
                                requestBuilder.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
                                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_EDOF);
                                if (SystemUtil.getDeviceProfile().isStabilizationDisabled())
                                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                                else
                                    requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CameraMetadata.CONTROL_VIDEO_STABILIZATION_MODE_ON);
                                // The bounds are copied into a new Range for the target FPS
                                // setting. A null range leaves the template's default in place.
                                if (fpsRange != null) {
                                    SystemUtil.getDeviceProfile();
                                    Range<Integer> f = new Range<Integer>(fpsRange.getLower(), fpsRange.getUpper());
                                    requestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, f);
                                }

                                // The repeating request has no capture listener and runs on
                                // SampleQueue's handler, like the other camera callbacks here.
                                captureSession.setRepeatingRequest(requestBuilder.build(), null, SampleQueue.getHandler());
                            } catch (CameraAccessException e) {
                                if (callback != null) callback.openFailed();
                                e.printStackTrace();
                                return;
                            }
                            // openSuccess is reached only after the repeating request has been
                            // accepted.
                            if (callback != null) callback.openSuccess();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            AppLogger.getInstance(context).logToFile(
                                    "Camera2OpenAndStartStream",
                                    "onConfigureFailed",
                                    "Configuration for camera:" + cameraId + " failed");
                            if (callback != null) callback.openFailed();
                        }
                    };

                    // The session result arrives later in onConfigured or onConfigureFailed on the
                    // same handler.
                    cameraDevice.createCaptureSession(surfaces, captureSessionStateCallback, SampleQueue.getHandler());
                } catch (CameraAccessException | UnsupportedOperationException ex) {
                    if (callback != null) callback.openFailed();
                    ex.printStackTrace();
                }
            }

            @Override
            public void onDisconnected(@NonNull CameraDevice camera) {
                // A disconnect closes the device without notifying the callback and without
                // clearing cameraDevice.
                camera.close();
            }

            @Override
            public void onError(@NonNull CameraDevice camera, int error) {
                AppLogger.getInstance(context).logToFile(
                        "Camera2OpenAndStartStream",
                        "onError",
                        "camera open failed with error - code: " + error + ", camera Id : " + cameraId);
                camera.close();

                if (callback != null) callback.openFailed();
            }
        };

        try {
            // Any exception thrown by openCamera itself is reported as openFailed and logged.
            cameraManager.openCamera(cameraId, stateCallback, SampleQueue.getHandler());
        } catch (Exception e) {
            if (callback != null) callback.openFailed();
            e.printStackTrace();
            AppLogger.logErrorLine("Unable to start camera");
        }
    }

    /**
     * The flag is set first so that callbacks still in flight close whatever they receive. Then
     * the preview's shared buffer is disabled and closed, and after that the session and the
     * device are closed. Errors from the preview or from session and device handling are printed,
     * and a preview error skips the later steps through the outer catch.
     */
    final void release(RawPreview preview) {
        released = true;
        try {
            if (preview != null) {
                preview.setShareBufferEnable(false, true);
                preview.closeShareBuffer();
            }
            if (captureSession != null) {
                try {
                    try {
                        // Stopping and aborting are tried separately. The session reference is
                        // nulled afterwards even if close throws.
                        captureSession.stopRepeating();
                    } catch (CameraAccessException | IllegalStateException e) {
                        e.printStackTrace();
                    }
                    try {
                        captureSession.abortCaptures();
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                    captureSession.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                captureSession = null;
            }

            if (cameraDevice != null) {
                try {
                    cameraDevice.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                cameraDevice = null;
            }

            released = true;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logErrorLine("unable to release camera properly");
        }
    }
}
