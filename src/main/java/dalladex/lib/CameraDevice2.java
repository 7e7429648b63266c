/*
 * Local single-source camera device that owns a DeviceCameraPlayer and sends calibration, live
 * streaming, data transfer and image capture work to it. The constructor resolves the camera id
 * through awaitDisconnect, then the stream parameters through loadStreamParam, and posts a
 * connected event. Most public entry points post their work to SampleQueue instead of running on
 * the caller's thread, and capture results are posted back to the main thread. The player exists
 * only after the createPlayer task posted by startPlayer has run, so methods that reach the player
 * need that step first.
 */
package dalladex.lib;

import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import org.json.JSONObject;

class CameraDevice2 extends LocalCamera implements DeviceCamera, LiveStreamer {
    @Nullable
    private DeviceCamConnection connectedDevice;
    protected int cameraIndex;
    StreamParam streamParam;
    DeviceCameraPlayer player;

    CameraDevice2(final SdkInstance sdkInstance) {
        super(sdkInstance);
        // -1 stands for no camera found, matching what findBackCameraId returns.
        this.cameraIndex = -1;
        this.streamParam = SystemUtil.getDeviceProfile().getDefaultStreamParam();
        this.player = null;
        // Order matters: loadStreamParam reads the id that awaitDisconnect sets. Both are
        // overridable, and they run before any subclass field initializers.
        this.awaitDisconnect();
        this.loadStreamParam();
        // Posted so the connected event is sent from the queue after construction has finished.
        SampleQueue.post(() -> this.notifyConnected());
    }

    private void notifyConnected() {
        EventReporter.sendCameraConnected(this.context, -10, "", 0L, String.valueOf(this.cameraIndex), "");
    }

    protected void startPlayer() {
        SampleQueue.post(this::createPlayer);
    }

    void awaitDisconnect() {
        // Camera1 index of the first back-facing camera, or -1 if there is none.
        this.cameraIndex = CameraSelector.findBackCameraId();
    }

    void createPlayer() {
        if (SystemUtil.getDeviceProfile().isCamera2Enabled()) {
            // The index is passed as its decimal string, for example 0 becomes "0" and -1 becomes
            // "-1".
            this.player = new CroppedRoadCamera(this.environment, Integer.toString(this.cameraIndex), this.locationTracker);
        }
        else {
            this.player = new DeviceCameraPlayer(this.environment, Integer.toString(this.cameraIndex), this.locationTracker);
        }
        this.player.setUp();
    }

    void loadStreamParam() {
        final StreamParam calculateCameraParam = StreamParamCalculator.calculateCameraParam(this.context, this.cameraIndex);
        // A null result keeps the profile's default parameters, which may themselves be null.
        if (calculateCameraParam != null) {
            this.streamParam = calculateCameraParam;
        }
    }

    final void attachDevice(final DeviceCamConnection connection) {
        SampleQueue.post(() -> this.setConnectedDevice(connection));
    }

    @Override
    public DeviceCameraPlayer getPlayer() {
        return this.player;
    }

    @Override
    public CalibrationPreview createCalibrationPlayer() {
        // Each call builds a new preview that shares the same player.
        return new CalibrationPlayer(this.player);
    }

    @Override
    public StreamParam getStreamParam() {
        return this.streamParam;
    }

    @Override
    @Nullable
    public String getId() {
        return SystemUtil.getDeviceId(this.context);
    }

    @Override
    final void startCalibrationInternal(@NonNull final SurfaceView view, @Nullable final LivePreviewCallback livePreviewCallback) {
        // Any running calibration is stopped before it is replaced, so two draw threads never
        // render into the same view.
        if (this.calibrationPlayer != null) stopCalibrationInternal();
        (this.calibrationPlayer = this.createCalibrationPlayer()).startCalibration(view);
    }

    private void startStreamingTo(final OutputStream outputStream) {
        this.player.startPreviewStreaming(outputStream, false, null);
    }

    @Override
    public void streamLivePreview(final OutputStream outputStream) {
        SampleQueue.post(() -> this.startStreamingTo(outputStream));
    }

    @Override
    public void sendData(final JSONObject jsonObject, @Nullable final Consumer<DeviceCamTransferData.Response> consumer) {
        if (jsonObject == null) {
            return;
        }
        SampleQueue.post(() -> this.sendDataInternal(jsonObject, consumer));
    }

    private void sendDataInternal(final JSONObject jsonObject, final Consumer consumer) {
        final DeviceCamConnection connection = this.connectedDevice;
        // With no attached device the request is dropped and the consumer is never called.
        if (connection == null) {
            return;
        }
        final DeviceCamTransferData.Response sendData = connection.sendData(jsonObject);
        final StringBuilder sb = new StringBuilder("sendData: Response ");
        boolean received = false;
        if (sendData != null && sendData.received) {
            received = true;
        }
        sb.append(received);
        // The consumer runs on the SampleQueue thread, not the main thread, and may receive a null
        // response.
        if (consumer != null) {
            consumer.accept(sendData);
        }
    }

    @Override
    public void stopLiveStream(final OutputStream outputStream) {
        SampleQueue.post(() -> this.stopStreaming(outputStream));
    }

    private void stopStreaming(final OutputStream outputStream) {
        try {
            try {
                // The stream is closed first; if close throws IOException, stopLiveStreaming is
                // not reached and the exception is only logged.
                outputStream.close();
                this.player.stopLiveStreaming();
            }
            catch (RuntimeException ex) {
                ex.printStackTrace();
            }
        }
        catch (IOException ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    public void getCalibrationImage(final CalibrationImageCaptureListener calibrationImageCaptureListener) {
        // A null listener is logged and ignored because there would be nowhere to report the
        // result.
        if (calibrationImageCaptureListener == null) {
            AppLogger.logErrorLine("CalibrationImageCaptureListener should not be null");
            return;
        }
        SampleQueue.post(() -> this.captureCalibrationImage(calibrationImageCaptureListener));
    }

    private void captureCalibrationImage(final CalibrationImageCaptureListener calibrationImageCaptureListener) {
        try {
            final CameraPlayer.GetFrameResult currentFrame = this.player.getCurrentFrame();
            // A missing frame is turned into an exception so that it goes through the same failure
            // report as a write error.
            if (currentFrame == null || currentFrame.frameBytes == null) {
                throw new Exception("No frames from Camera");
            }
            // Writes the frame through FrameJpegWriter under the name calibrationImage; the
            // returned File is what the listener receives.
            final File file = new FrameJpegWriter(this.context, false, null, 100).saveFrame("calibrationImage", currentFrame.frameBytes, currentFrame.frameInfo, (String)null);
            SystemUtil.postToMain(() -> notifyCaptureSuccess(calibrationImageCaptureListener, file));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Both outcomes reach the listener on the main thread through postToMain.
            SystemUtil.postToMain(() -> notifyCaptureFailure(calibrationImageCaptureListener, ex));
        }
    }

    private static void notifyCaptureSuccess(final CalibrationImageCaptureListener calibrationImageCaptureListener, final File file) {
        calibrationImageCaptureListener.onCapture(file);
    }

    private static void notifyCaptureFailure(final CalibrationImageCaptureListener calibrationImageCaptureListener, final Exception ex) {
        // For example, a missing frame is reported as "Error:No frames from Camera".
        calibrationImageCaptureListener.onFailure("Error:" + ex.getMessage());
    }

    @Override
    final void stopRecorder() {
        // The field is read once into a local so the null check and the close act on the same
        // object.
        final DeviceCamConnection connection = this.connectedDevice;
        if (connection != null) {
            connection.close();
        }
        this.player.stopPreview();
    }

    private void setConnectedDevice(final DeviceCamConnection connectedDevice) {
        // A null argument is ignored, so an earlier connection stays in place.
        if (connectedDevice != null) {
            this.connectedDevice = connectedDevice;
            this.connectedDevice.init(this.environment, this);
        }
    }

    @Override
    public String assetCameraType() {
        return "RIDECAM_PLUS";
    }

    @Override
    public int numberOfSources() {
        return 1;
    }
}
