package dalladex.lib;

import java.io.File;

/**
 * Receives the result of a calibration image capture, on the main thread.
 */
public interface CalibrationImageCaptureListener {
    void onCapture(File imageFile);

    void onFailure(String error);
}
