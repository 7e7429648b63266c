/*
 * Records when a trip starts and, when it stops, sends the current driver frame for face
 * recognition if the trip ran long and far enough or has violation events.
 */
package dalladex.lib

import android.content.Context

class DriverRecognizer(
    private val context: Context,
    locationTracker: LocationTracker,
    private val tripDataRecorder: TripDataRecorder
) {

    private val tag = "DriverRecognizer"
    private var startTime : Long = 0L
    private val logger = AppLogger.getInstance(context)

    init {
        FrApiHandler(context, tripDataRecorder)
        logger.logToFile(tag, "DriverRecognizer", "Initialized")
    }

    fun start() {
        startTime = SystemUtil.getAdjustedTime()
    }

    fun onPoseEstimated(frame: StreamConfigHolder, pose : PoseDetector.Pose) {
        val detection = frame.config
        val wasDetected = detection.isDetected()

    }


    @Throws(InterruptedException::class)
    fun stop() {
        // A trip longer than five minutes with a distance over 1.6 sends the frame; otherwise the
        // frame is sent only when the current trip has at least one violation event.
        if(SystemUtil.getAdjustedTime() - startTime > 5*60*1000L && tripDataRecorder.getTripDistance() > 1.6f) {
            sendDriverFrame()
            return
        } else if(tripDataRecorder.getViolationEventCount(tripDataRecorder.getTripId()) > 0) {
            val violationMessage = "stop: violation events are ${tripDataRecorder.getViolationEventCount(tripDataRecorder.getTripId())}"
            sendDriverFrame()
        }
    }


    @Throws(InterruptedException::class)
    private fun sendDriverFrame() {
        // The frame may be null, in which case null bytes and info are passed on.
        val driverFrame = tripDataRecorder.getCurrentFrame("driver", "driver")
        tripDataRecorder.sendFRImageForTripCaptured(driverFrame?.frameBytes, driverFrame?.frameInfo, null, null)
    }

}
