/*
 * Lets a CameraMonitor obtain a replacement player or report a dead camera.
 */
package dalladex.lib;

interface CameraMonitorCallback {
    RawCameraPlayer restartRawCameraPlayer(CameraMonitor cameraMonitor);
    void onCameraNotWorking(CameraMonitor cameraMonitor);
}
