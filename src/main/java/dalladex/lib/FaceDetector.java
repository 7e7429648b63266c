/*
 * Runs face detection for each frame taken from a pool of 10 raw frames. Each result goes to a
 * listener, detections are counted, and a single calibration event is recorded. processItem asks
 * the source for the result rather than passing it the frame, and flushData emits the count under
 * the faceDetector prefix. Engine init and stop do nothing here.
 */
package dalladex.lib;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Arrays;

final class FaceDetector extends EngineRunner {
    private final FaceDetectionInput source;

    private int faceDetectedCount;
    private boolean calibrationDone = false;

    private final FaceDetectionListener listener;

    @Override final FramePool<RawFrame> createQueue() {
        return new FramePool<>(10, false);
    }

    @Override @CallSuper
    final void processItem(ResourceHandle resourceHandle) throws nativeException, InterruptedException {
        RawFrame handle = (RawFrame) resourceHandle;
        // The source produces the result on its own; the frame handle is used only for the
        // listener and for event metadata.
        FaceDetectionResult result = source.detectFace();
        listener.onFaceDetectionProcessForFrame(handle, result);

        if (result.detectionStatus == FaceDetectionResult.RESULT_DETECTED) {
            faceDetectedCount++;
        }

        // calibrationDone is never reset, so each detector records at most one calibration event.
        // The event is stamped with the frame number and process timestamp of the frame that
        // triggered it.
        if (!calibrationDone && result.calibrationStatus == FaceDetectionResult.CALIB_DETECTED) {
            calibrationDone = true;

            Event.EventBuilder eventBuilder = recorder.getNextTripEventBuilder("Face-Detection-Calibration");
            eventBuilder.addAttribute("frameNum", handle.info.frameNum);
            eventBuilder.addAttribute("frameTimeInMillis", handle.info.processTimestamp);

            recorder.recordEvent(eventBuilder);
        }
    }

    interface FaceDetectionListener {
        void onFaceDetectionProcessForFrame(RawFrame rawFrame, FaceDetectionResult result);
    }

    public FaceDetector(@NonNull SdkInstance sdkInstance, @NonNull TripDataRecorder tripDataRecorder,
                        @NonNull FaceDetectionInput source, @NonNull FaceDetectionListener listener) {
        super(sdkInstance, tripDataRecorder);
        this.listener = listener;
        this.source = source;

    }

    @Override
    final void initEngine() throws nativeException, IOException {

    }

    @Override
    final String getEngineName() {
        return "FaceDetector";
    }

    @Override
    final void stopEngine() throws nativeException {

    }

    static final class FaceDetectionResult {
        final boolean isDetected() {
            return detectionStatus == RESULT_DETECTED;
        }

        /**
         * Both constants equal 1; one is compared with detectionStatus and the other with
         * calibrationStatus.
         */
        static final int RESULT_DETECTED = 1, CALIB_DETECTED = 1;

        int detectionStatus, calibrationStatus;
        int x, y, blobDetails[];

        @Override
        public String toString() {
            // Width and height are always printed as 0.
            return "Result{" +
                    "detectionStatus=" + detectionStatus +
                    ", calibrationStatus=" + calibrationStatus +
                    ", x=" + x +
                    ", y=" + y +
                    ", width=" + 0 +
                    ", height=" + 0 +
                    ", blobDetails=" + Arrays.toString(blobDetails) +
                    '}';
        }
    }

    /**
     * Writes the detection total before the base class flushes its own metrics.
     */
    @Override public final void flushData(MetricsRecorder metricsRecorder) {
        metricsRecorder.setAttribute("faceDetector.driverFacesDetected", faceDetectedCount);
        super.flushData(metricsRecorder);
    }

    @Override final String getMetricPrefix() {
        return "faceDetector";
    }
}
