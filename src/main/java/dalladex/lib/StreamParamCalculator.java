/*
 * Estimates a camera's focal length in millimetres and its pixel pitch in micrometres, then wraps
 * them in a StreamParam. It reads Camera2 characteristics by string id, or opens the legacy camera
 * by integer id. Both paths consult the device profile: an excluded profile makes the Camera2 path
 * return the cached value when one exists, and makes the legacy path return null without opening a
 * camera. The instance form only carries a camera id and class through its getters.
 */
package dalladex.lib;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.SizeF;

import androidx.annotation.RequiresApi;

import java.util.List;

/**
 * Calculates the focal length and pixel pitch for a given device
 */
final class StreamParamCalculator {
    private final Class<?> cameraClass;
    private final int cameraId;

    final Class<?> getCameraClass() {
        return cameraClass;
    }

    final int getCameraId() {
        return cameraId;
    }

    StreamParamCalculator(int cameraId, Class<?> cameraClass) {
        this.cameraId = cameraId;
        this.cameraClass = cameraClass;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    static StreamParam calculateCamera2Param(Context context, String cameraId) {
        // These fallbacks, 3.5 mm and 2.47 µm, are used when the characteristics lack a value or
        // the lookup throws.
        float bestFocalLength = 3.5f;
        float bestPixelPitch = 2.47f;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            float[] focalLens = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
            if (focalLens != null && focalLens.length >0)
                bestFocalLength = focalLens[0];
            SizeF cameraSensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
            android.util.Size pixelArraySize = characteristics.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
            int pixelArrayWidth = 1280, pixelArrayHeight = 720;
            if(pixelArraySize != null) {
                pixelArrayWidth = pixelArraySize.getWidth();
                pixelArrayHeight = pixelArraySize.getHeight();
                if (cameraSensorSize != null)
                    bestPixelPitch = 1000.f * (cameraSensorSize.getWidth() / pixelArrayWidth);
            }
            StringBuilder stream = new StringBuilder("calculateStreamParams: ");
            stream.append(pixelArrayWidth).append(" : ").append(pixelArrayHeight).append(" : " ) .append(bestPixelPitch).append(" : ").append(bestFocalLength);
        } catch(Exception e) {
        }
        StreamParam cam2Param = SystemUtil.getDeviceProfile().getCachedStreamParam();
        boolean isExcluded = SystemUtil.getDeviceProfile().isExcluded();
        // Unless an excluded profile supplies a cached value, a fresh StreamParam is built, always
        // with 1280 x 720 rather than the pixel array size read above.
        if(!isExcluded || cam2Param == null) {
            SystemUtil.getDeviceProfile();
            SystemUtil.getDeviceProfile();
            cam2Param = new StreamParam(bestFocalLength, bestPixelPitch,
                    1280, 720,
                    bestFocalLength, 0, 1);
        }
        return cam2Param;
    }

    static StreamParam calculateCameraParam(Context context, @SuppressWarnings("deprecation") int cameraId) {
        // -1 means no camera and returns null at once.
        if (cameraId == -1)
            return null;

        StreamParam cameraParam = null;
        @SuppressWarnings("deprecation")
        android.hardware.Camera openedCamera = null;
        try {
            if (!SystemUtil.getDeviceProfile().isExcluded()) {
                @SuppressWarnings("deprecation")
                android.hardware.Camera.Parameters cprams;
                @SuppressWarnings("deprecation")
                android.hardware.Camera localInstance = android.hardware.Camera.open(cameraId);
                openedCamera = localInstance;

                cprams = localInstance.getParameters();
                float estimatedFocalLength = cprams.getFocalLength();
                float nativeOrientationX = cprams.getHorizontalViewAngle();
                float nativeOrientationY = cprams.getVerticalViewAngle();
                // Sensor extent is 2 f tan(angle / 2), and 3.142 / 360 turns degrees into the
                // half-angle in radians: f = 4 mm and 60 degrees give 2 × 4 × tan(0.5237) ≈ 4.62
                // mm.
                float physicalWidthMm = 2 * estimatedFocalLength * (float) (Math.tan(nativeOrientationX * 3.142 / 360));
                float physicalHeightMm = 2 * estimatedFocalLength * (float) (Math.tan(nativeOrientationY * 3.142 / 360));
                int maxPixelWidth = 1280, maxPixelHeight = 720;
                if (cprams.getPictureSize() != null) {
                    maxPixelWidth = cprams.getPictureSize().width;
                    maxPixelHeight = cprams.getPictureSize().height;
                }
                // Starting from the current picture size, this keeps the supported size with the
                // largest pixel count; on equal counts the earlier size wins because the test is
                // strict.
                List<?> picturePixels = cprams.getSupportedPictureSizes();
                int isMax = maxPixelWidth * maxPixelHeight;
                if (picturePixels != null) {
                    for (int i = 0; i < picturePixels.size(); i++) {
                        @SuppressWarnings("deprecation")
                        android.hardware.Camera.Size s = (android.hardware.Camera.Size) picturePixels.get(i);
                        int picSize = s.width * s.height;
                        if (picSize > isMax) {
                            isMax = picSize;
                            maxPixelWidth = ((android.hardware.Camera.Size)picturePixels.get(i)).width;
                            maxPixelHeight = ((android.hardware.Camera.Size)picturePixels.get(i)).height;
                        }
                    }
                }
                float maxResolution = physicalWidthMm / maxPixelWidth;
                // Pitch in µm: 4.62 mm across 4000 px gives 1000 × 0.001155 ≈ 1.155 µm.
                float nativePixelPitch = 1000 * maxResolution;
                float maxFocalLengthMm = estimatedFocalLength;
                SystemUtil.getDeviceProfile();
                SystemUtil.getDeviceProfile();
                float maxAperture = 1.0f;
                cameraParam = new StreamParam(maxFocalLengthMm, nativePixelPitch,
                        maxPixelWidth, maxPixelHeight,
                        estimatedFocalLength, 0.0f, maxAperture);
                // Cleared before release so the catch block does not release the camera a second
                // time if release throws.
                openedCamera = null;
                localInstance.release();
                return cameraParam;
            }
        } catch (Exception e) {
            // Releases the camera if it was opened, then logs the stack trace.
            if (openedCamera != null)
                openedCamera.release();
            AppLogger.getInstance(context).logError("StreamParamCal", "getStreamForCameraId", "stacktrace=" + SystemUtil
                    .getStackTrace(e));
        }

        return cameraParam;
    }
}
