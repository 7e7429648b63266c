/*
 * Watches pose-estimated frames for a likely driver change, then sends one face crop for
 * verification. Each call first handles the recognition window: it either keeps the most frontal
 * frame or, once the window has closed, crops that frame and verifies it. The call then updates
 * the face-missing and low-speed timers, which can set the change flag and open a 15-minute
 * window. The kept frame is held through acquire and given back through releasePendingFrame, so at
 * most one frame is held at a time.
 */
package dalladex.lib

import android.content.Context
import kotlin.math.abs

class DriverChangeDetector(
    private val context: Context,
    private val dataRecorder: TripDataRecorder,
    locationTracker: LocationTracker
) {

    private val logger = AppLogger.getInstance(context)
    /**
     * Zero means no low-speed stretch is under way; otherwise it is the time the current stretch
     * began.
     */
    private var lowSpeedStartTime: Long = 0L
    private var faceMissStartTime: Long = 0L
    /**
     * Set after two minutes without a face at low speed, and cleared only after a verification
     * request is sent.
     */
    private var driverChangeDetected : Boolean = false
    private val frApiHandler : FrApiHandler = FrApiHandler(context, dataRecorder)
    private var driverChangeTime : Long = 0
    private var frWindowEnd : Long = 0
    private var pendingFrame : StreamConfigHolder? = null
    private var pendingPose : PoseDetector.Pose? = null
    /**
     * Value returned by acquire on the held frame, handed back on release.
     */
    private var frameToken : Long = -1

    fun onPoseEstimated(faceDetectedFrame: StreamConfigHolder, pose: PoseDetector.Pose) {
        val currentTime = SystemUtil.getAdjustedTime()
        val detection = faceDetectedFrame.config
        val wasDetected = detection.isDetected()

        // The window opens only on a call at least 1 ms after driverChangeTime, so the frame that
        // opened it is never stored; both times start at zero, so no window exists until one is
        // opened.
        if ((driverChangeTime + 1L <= currentTime) && (frWindowEnd > currentTime)) {
            // Inside the recognition window: keep the frame whose pose is closest to frontal
            val canReplace = pendingFrame == null ||
                    (abs(pose.eulerx) <= abs(pendingPose!!.eulerx) &&
                            abs(pose.eulery) <= abs(pendingPose!!.eulery))
            if (canReplace) {
                releasePendingFrame()
                frameToken = faceDetectedFrame.acquire()
                pendingFrame = faceDetectedFrame
                pendingPose = pose
            }
        } else if (driverChangeDetected && currentTime > frWindowEnd && pendingFrame != null) {
            val futureFrame = pendingFrame!!
            val writer = FrameJpegWriter(context, false, "UTC", 100)
            val detection = futureFrame.config

            val width = futureFrame.getRawFrame().info.width
            val height = futureFrame.getRawFrame().info.height


            val x = detection.x
            val y = detection.y
            // The crop is 60 pixels square, trimmed at the right and bottom edges; for example, x
            // = 600 on a 640-wide frame gives w = 40.
            val w = if( x + 60 > width) {
                (width - detection.x)
            } else {
                60
            }

            val h = if ( y + 60 > height) {
                (height - detection.y)
            } else {
                60
            }

            val cropRegion = intArrayOf(detection.x, detection.y, w, h)

            val fileName = dataRecorder.getImageFileName("face-recognition")
            val futureFile =
                writer.saveCroppedFrame(fileName, futureFrame.getRawFrame().data, futureFrame.getRawFrame().info, cropRegion)
            logger.logDebug("DriverChangeDetector", "getImageFileForVerify", "File generated. File name : ${futureFile.name}")
            val personId = PrefsStore.getString(context, "storedPersonId")
            logger.logDebug("DriverChangeDetector", "verifyDriver", "******Driver change detected********")
            frApiHandler.verify(futureFile, personId)

            releasePendingFrame()
            driverChangeDetected = false
        }

        if (!wasDetected) {
            if (faceMissStartTime == 0L) faceMissStartTime = currentTime
        } else {
            faceMissStartTime = 0L
        }
        val faceMissDuration = currentTime - faceMissStartTime

        val info = faceDetectedFrame.getRawFrame().info

        val speedKmph = info.location.speed * 3.6f

        // At exactly 5 km/h neither branch runs, so the low-speed start time keeps its value.
        if (speedKmph < 5) {
            if (lowSpeedStartTime == 0L) lowSpeedStartTime = currentTime
        } else if (speedKmph > 5) {
            lowSpeedStartTime = 0L
        }

        val lowSpeedDuration = currentTime - lowSpeedStartTime

        // Both timers must pass two minutes, and the current frame must still lack a face.
        if (!wasDetected && faceMissDuration > 2 * 60 * 1000L && speedKmph < 5 && lowSpeedDuration > 2 * 60 * 1000L) {
            driverChangeDetected = true
        }
        if (driverChangeDetected && speedKmph > 5 && frWindowEnd < currentTime) {
            // The first frame above 5 km/h while the flag is set and no window is open starts the
            // 15-minute window from that frame.
            driverChangeTime = currentTime
            frWindowEnd = driverChangeTime + 15 * 60 * 1000L
        }
    }

    private fun releasePendingFrame() {
        pendingFrame?.release(frameToken)
        pendingFrame = null
    }

}
