package dalladex.lib;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * The phone's own camera, obtained through DriverMonitor.connectToDeviceCamera.
 */
public interface DeviceCamera extends LMCamera {
    /**
     * Sends a JSON payload to the attached remote device; the consumer gets its response.
     */
    void sendData(JSONObject data, @Nullable Consumer<DeviceCamTransferData.Response> consumer);

    /**
     * Captures the current frame as a JPEG; the listener is called on the main thread.
     */
    void getCalibrationImage(CalibrationImageCaptureListener listener);
}
