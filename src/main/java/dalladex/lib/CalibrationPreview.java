package dalladex.lib;

import android.view.SurfaceView;

interface CalibrationPreview {
    /**
     * Starts calibration preview on a preview surface
     */
    void startCalibration(SurfaceView surfaceView);

    /**
     * Stops the calibration preview
     */
    void stopPreview() throws InterruptedException;
}
