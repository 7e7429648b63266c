/*
 * Declares what a camera back end offers callers: vehicle motion and external GPS input, image and
 * event-video capture, trip monitoring, and a calibration preview drawn on a SurfaceView.
 */
package dalladex.lib;

import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

public interface LMCamera {
    void setVehicleMoving(boolean isMoving);

    void setExternalGPS(byte fixType, double latitude, double longitude, double altitude,
                        float speed, float bearing, int numOfSatellites);

    long captureImage(String mediaSource, int quality);
    long captureImage(CaptureImageRequest captureImageRequest);

    long captureEventVideo(CaptureEventVideoRequest captureEventVideoRequest);

    /*
     * generate video out of continuous recorded video
     */
    long generateEventVideo(CaptureEventVideoRequest captureEventVideoRequest);

    /**
     * The default sends nothing and just hands a non-null callback a null response, so callers
     * must accept null and implementations that transfer data must override it.
     */
    default void sendData(JSONObject json, @Nullable Consumer<DeviceCamTransferData.Response> callback) {
        if (callback != null) {
            callback.accept(null);
        }
    }

    StartMonitoringResponse startMonitoring(TripStartParametersBuilder params);

    void stopMonitoring();

    String assetCameraType();

    boolean inTripMode();

    void disconnect();

    void startCalibration(@NonNull SurfaceView surfaceView, @Nullable LivePreviewCallback previewCallback);

    void stopCalibration();
}
