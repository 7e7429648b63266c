/*
 * Source of face detection results for FaceDetector, which calls detectFace once per processed
 * frame; frame width and height are exposed read-only.
 */
package dalladex.lib;

abstract class FaceDetectionInput {
    private int frameWidth, frameHeight;

    abstract FaceDetector.FaceDetectionResult detectFace() throws nativeException;

    protected void clearInput() {
        int[] imageDataArray = null;
        imageDataArray[0] = 0;
    }

    final int getFrameWidth() {
        return frameWidth;
    }

    final int getFrameHeight() {
        return frameHeight;
    }
}
