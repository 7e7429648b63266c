/*
 * Camera provider backed by files described in FileCameraParams; each player request builds a new
 * FileCameraPlayer. Camera type two reports two sources and the RIDECAM_PLUS asset type, otherwise
 * one source and RIDECAM. It reports itself as a simulation, with fixed stream parameters and no
 * calibration preview.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

final class FileCameraSource extends LocalCamera implements DualCameraProvider {
    private FileCameraParams fileCameraParams;
    /**
     * Fixed values, returned by every getStreamParam call.
     */
    private StreamParam streamParam = new StreamParam(2.3f, 2.2f, 1280, 720,
            1.13f, 1.17f, 1.0f);

    FileCameraSource(SdkInstance sdkInstance, FileCameraParams fileCameraParams) {
        super(sdkInstance);
        this.fileCameraParams = fileCameraParams;
    }

    @Override
    public final CameraPlayer getPlayer() {
        // Each call creates a separate player with its own decoder and buffers.
        return new FileCameraPlayer(context, fileCameraParams, locationTracker);
    }

    @Override
    public final DualCameraPlayer getDualCameraPlayer() {
        // Same kind of player as returned by getPlayer()
        return new FileCameraPlayer(context, fileCameraParams, locationTracker);
    }

    @Override
    public final int numberOfSources() {
        return (fileCameraParams.isCameraTypeTwo()) ? 2 : 1;
    }

    @Override
    public final StreamParam getStreamParam() {
        return streamParam;
    }

    @Override
    public final String assetCameraType() {
        return (fileCameraParams.isCameraTypeTwo()) ? "RIDECAM_PLUS" : "RIDECAM";
    }

    @Override
    public final CalibrationPreview createCalibrationPlayer() {
        return null;
    }

    @Override
    public final int getConnectionStatus() {
        // A constant -1 for this source.
        return -1;
    }

    @Override
    public final boolean isSimulation() {
        return true;
    }

    @Override
    public final @Nullable String getId() {
        return "file_simulated_camera";
    }

    @Override
    public final void flipStream() {

    }

    @Override
    final void stopRecorder() throws InterruptedException {

    }
}
