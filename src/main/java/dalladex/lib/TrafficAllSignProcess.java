/*
 * Runs a frame thread that feeds camera frames to a native sign detector and turns its output into
 * stop-sign and speed-sign events for the trip data recorder. begin() reads the violation configs
 * and creates the native handle, loop() handles one queued frame per call, and end() frees the
 * native handles once. The detector reports a coarse (0) or fine (1) state, and detections are
 * only acted on in the fine state, with a frame copied after entering it attached to events. A
 * stop sign opens an observation window that tracks the lowest speed, while a speed sign is
 * compared with the current speed and followed by a 7000-unit timestamp skip. Lane info may arrive
 * from another thread through setLaneInfo and is handed to the native side on the next frame.
 */
package dalladex.lib;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

final class TrafficAllSignProcess extends AbstractFrameThread {

    private static final Object stateLock = new Object();

    /**
     * Replaced as a whole new array rather than written in place, so the frame thread reads one
     * consistent set of four values.
     */
    private volatile int[] laneInfo = new int[4];

    /**
     * True while laneInfo holds values not yet passed to the native side; the frame thread clears
     * it atomically when it consumes them.
     */
    private AtomicBoolean laneInfoPending = new AtomicBoolean(false);

    /**
     * Read on every processed frame for the native quality input and, when 1, for the special
     * speed-sign case; volatile so writes from other threads are seen.
     */
    volatile int regionCode = 1;

    /**
     * 0 selects mph for speed sign values; loop re-reads it every frame.
     */
    volatile int modeFlag = 1;

    //Stop Sign
    private double lastStopLat = -10000.0;
    /**
     * The last-stop values are copied from the stopSign values each time an observation window
     * closes; the -10000 degree sentinels put the first new stop sign thousands of kilometres
     * away, so it is never a repeat.
     */
    private double lastStopLon = -10000.0;
    private double stopSignLat = -10000.0;
    private double stopSignLon = -10000.0;
    private long lastStopTime = -10000000;
    private long stopSignTime = -10000000;
    /**
     * Set when a new stop sign is within 240 s and 50 m of the previous one, which blocks its
     * violation.
     */
    private boolean isRepeatStopSign = false;

    private int deviceType = 0;

    //Speed Sign
    private double lastSpeedSignLat = -10000.0;
    /**
     * As with stop signs, the -10000 sentinels make sure the first speed sign is never judged
     * close to an earlier one.
     */
    private double lastSpeedSignLon = -10000.0;
    private double currentLat = -10000.0;
    private double currentLon = -10000.0;
    private long lastSpeedSignTime = -10000000;
    private long currentTime = -10000000;
    private int lastSpeedSignValue = -1;
    private int currentSpeedSignValue = -1;

    // debug data:
    private int framesReceived = -100;

    private int framesAfterSkipping = 0;

    private int framesProcessed = 0;
    private int framesProcessedInCoarse = 0;
    /**
     * Counts frames dropped by the coarse-state queue drain in loop.
     */
    private int framesSkippedDueToFullBuff = 0;

    private boolean speedInMph = false;

    /**
     * Native output: [0] is the primary detected value and [1] a second one used when two signs
     * are seen, with -1 meaning none. Values 125 and 135 start stop-sign tracking, lower values
     * are handled as speed values.
     */
    private int[] trafficSigns = new int[10];
    private int[] signCount = new int[1];
    /**
     * Native output giving the state for the next frame (0 coarse, 1 fine); loop copies it into
     * currentState.
     */
    private byte[] signState = new byte[1];
    //frame number in which the last sign was handled.
    private int stopSignFrame = 0;
    // 0 : coarse state, 1 : fine state
    private int currentState = 0;
    /**
     * Single-element array so the native init can write the handle back; 0 means no detector was
     * created.
     */
    private long[] nativeHandle = new long[1];
    private int initResult = 0;
    private int[] signDirection = new int[1];
    private int[] signZone = new int[1];
    private int[] deviceTypeArr = new int[1];
    private int[] driveSideArr = new int[1];
    /**
     * Native output; a value below 2 marks the frame as dark.
     */
    private int[] frameDiffArr = new int[1];


    //DarkFrame Detection
    private int darkFrameCount = 0;

    //Stop Sign
    private boolean stopSignActive = false;
    /**
     * In m/s, the speed a stop must stay under; replaced from the stop-sign config in begin.
     */
    private float stopSignSpeedLimit = 2.24f;
    private int stopSignFrameStart = 0;
    /**
     * Frames seen in the current stop window, skipped ones included; a violation needs more than
     * 20.
     */
    private byte stopSignFrameCount = 0;
    /**
     * Float.MAX_VALUE means no speed has been recorded in the window yet.
     */
    private float minStopSpeed = Float.MAX_VALUE;
    private long stopSignStartTime = -1;
    /**
     * Counts closed windows for the current stop sign: a first violating window reopens a second,
     * only the second reports, and the phase resets to 0 after 2.
     */
    private byte stopSignPhase = 0;
    /**
     * Speed above which processing resumes after a handled sign; begin lowers it to
     * stopSignSpeedLimit when that is smaller.
     */
    private float speedSignThreshold = 2.24f;
    private int stopSignValue = -1;
    private boolean canProcess = true;

    private long lastFrameTime = -1L;
    /**
     * Native in/out: [0] carries the time since the last processed frame, [2] is read back as the
     * fine-frame ready signal.
     */
    private int[] frameDiffTime = new int[5];

    private boolean fineFrameReady = false;

    //Speed Sign
    private boolean speedSignPending = false;
    private int speedSignValue = -1;
    private byte speedAllowanceKmh = 8;
    private byte speedSignFrameCount = 0;
    private float maxSpeedSeen = -1;


    private long[] laneDetectHandle = new long[1];
    private boolean speedSignHasMatch = false;
    private boolean speedOutOfRange = true;
    /**
     * Set after a stop or speed sign has been handled; while set, frames are only processed once the speed is out
     * of the range given by the speed threshold.
     */
    private boolean pendingStopSign = false;
    /**
     * Sized at 1.5 bytes per pixel (640x360 gives 345600) from width and height as set by the
     * superclass constructor, since field initializers run after super() returns.
     */
    private byte[] fineFrameBuffer = new byte[(width * height * 3) >> 1];
    private int fineFrameNum = 0;
    /**
     * True means nothing is waiting to be copied for the current fine-state entry.
     */
    private boolean frameCopied = true;
    private boolean speedingEnabled = true;
    private boolean stopSignEnabled = true;
    private int minPostedSpeed = 0;
    private boolean ignoreSchoolZone = true;
    private ViolationConfiguration.StopSign stopSignConfig = null;
    private ViolationConfiguration.Speeding speedingConfig = null;
    /**
     * Vehicle duty type times 10; 30 makes the second detected sign the one used.
     */
    private int dutyTypeScale = 10;
    private int[] sideInfo = new int[4];
    /**
     * Snapshot of sideInfo taken together with the fine frame, so events carry lane data matching
     * the copied image.
     */
    private int[] fineSideInfo = new int[4];

    // Indicates whether the currently processing frame is dark or not
    private volatile boolean darkFrame = false;

    /**
     * Counts, per loop call, how many packets were queued; sizes of 9 or more share the last
     * bucket.
     */
    private int[] unconsumedHistogram = new int[10];
    private boolean destroyed = false;

    TrafficAllSignProcess(Context ctx, LocationTracker fp, TripDataRecorder dr) {
        super(ctx, fp, dr);
        laneInfoPending.set(false);
        framesReceived = 0;
        framesAfterSkipping = 0;
        framesProcessed = 0;
        framesProcessedInCoarse = 0;
        setTotalFramesForProcessing(10);
        packetQueue = new FramePool<>(10, false);
    }

    final boolean isDarkFrame() {
        return darkFrame;
    }

    @Override
    protected final void begin() {
        super.begin();
        this.setName("TrafficAllSignProcess");
        // framesReceived steps through -10, -20, -30 and -40 as each setup stage starts and ends
        // at 0, so a negative value reported by flushData shows where setup stopped; -1 marks an
        // interrupt.
        framesReceived = -10;

        this.speedInMph = false;
        if (modeFlag == 0) {
            speedInMph = true;
        }

        sideInfo[0] = 0;
        sideInfo[1] = 0;
        sideInfo[2] = 0;
        sideInfo[3] = 0;

        speedingConfig = adasParameters.getSpeedingViolationConfig();
        speedingEnabled = speedingConfig.isEnabled();
        speedingConfig.isCaptureImageInsteadOfVideo();
        minPostedSpeed = speedingConfig.getMinimumPostedSpeedEnforced();
        ignoreSchoolZone = speedingConfig.isIgnoreSchoolZoneSpeeding();
        // Allowance converted with 1.61 and rounded: 5 gives 8.55, stored as 8. The byte cast
        // holds results up to 127.
        speedAllowanceKmh = (byte) (speedingConfig.getSpeedAllowance() * 1.61f + 0.5f);
        stopSignConfig = adasParameters.getStopSignViolationConfig();
        stopSignEnabled = stopSignConfig.isEnabled();
        dutyTypeScale = adasParameters.getVehicleDutyType() * 10;

        deviceTypeArr[0] = SystemUtil.mapQuality(regionCode);
        driveSideArr[0] = 0;
        frameDiffArr[0] = 0;

        deviceType = SystemUtil.getDeviceProfile().getDeviceType();
        tripDataRecorder.setAttribute("trafficAllSign.deviceType", deviceType);

        driveSideArr[0] = SystemUtil.boolToInt(tripDataRecorder.isRightHandDriving());

        framesReceived = -20;
        try {
            int[] neon = new int[1];
            // The native init writes the handle into nativeHandle[0] and a value into neon[0] that
            // is recorded as an attribute.
            initResult = NativeLMLibFunc.initializeForFullSignDetect(nativeHandle, width, height, 10, deviceType, neon);
            tripDataRecorder.setAttribute("trafficAllSign.neonVal", neon[0]);
            tripDataRecorder.setAttribute("trafficAllSign.deviceType", deviceType);
            tripDataRecorder.setAttribute("trafficAllSign.driveSide", driveSideArr[0]);
        } catch (nativeException e) {
            tripDataRecorder.writeExceptionEvent("initializeForFullSignDetect", e);
        }

        // A zero handle or a -1 result clears running; the remaining setup steps still run.
        if (nativeHandle[0] == 0 || initResult == -1) {
            running = false;
        }

        framesReceived = -30;
        laneDetectHandle[0] = 0;
        framesReceived = -40;

        // Example: an allowed maximum of 5 gives 5 * 1.6 / 3.6 = 2.22, below the 2.24 default, so
        // speedSignThreshold also becomes 2.22.
        stopSignSpeedLimit = adasParameters.getStopSignViolationConfig().getAllowedMaximumSpeed() * 1.6f / 3.6f;  //stop-sign-speed-limit
        if (stopSignSpeedLimit < speedSignThreshold) {
            speedSignThreshold = stopSignSpeedLimit;
        }
        framesReceived = 0;

        // Check interruptions to the task
        if (this.isInterrupted()) {
            framesReceived = -1;
        }
    }

    /**
     * Copies the current frame and its lane info into the fine frame buffer once the fine frame is ready,
     * at least two frames after entering the fine state.
     *
     * @param forceFlag skips the wait for two frames after entering the fine state
     */
    private void copyFineFrameToBuffer(boolean forceFlag) {
        // frameCopied allows at most one copy per fine-state entry; entering fine at frame 100
        // copies at frame 102 or later once the native side reports readiness, or earlier when
        // forced.
        if ((currentState == 1) && !frameCopied && (((frameNum >= (fineFrameNum + 2)) || forceFlag) && fineFrameReady)) {
            frameCopied = true;
            fineFrameReady = false;
            System.arraycopy(frameData, 0, fineFrameBuffer, 0, (width * height * 3) >> 1);
            System.arraycopy(sideInfo, 0, fineSideInfo, 0, fineSideInfo.length);
            new StringBuilder("copyFineFrameToBuffer: DONE!!!! ").append(fineFrameNum).append(" : ").append(frameNum)
                    .append(" : ").append(forceFlag);
        }
    }

    /**
     * Main looping function of the frame processing thread. Each call hands the next frame to the native library
     * for traffic sign detection and handles the detected stop and speed signs.
     * <p>
     * While in the coarse state, queued frames are skipped when more than 5 are waiting.
     *
     * @throws InterruptedException
     */
    @Override
    protected final void loop() throws InterruptedException {

        super.loop();

        try {
            // Halting the execution if the thread is already interrupted
            if (this.isInterrupted()) {
                this.running = false;
                return;
            }

            // modeFlag may change between calls, so the unit choice is re-synced every frame.
            if (this.speedInMph && modeFlag != 0) {
                this.speedInMph = false;
            } else if (!this.speedInMph && modeFlag == 0) {
                this.speedInMph = true;
            }

            // Peeking the frame to be processed
            this.peekNextPkt();

            this.framesReceived++;

            // A queue of 12 packets counts in bucket 9.
            int index = packetQueue.size();
            if (index >= unconsumedHistogram.length) {
                index = unconsumedHistogram.length - 1;
            }
            unconsumedHistogram[index]++;

            // With more than 5 frames queued in the coarse state all but one are dropped; each
            // dropped frame still advances the stop and speed counters and the min and max speeds,
            // so the windows keep pace with the frames.
            if (currentState == 0 && packetQueue.size() > 5) {
                // Skipping queued frames until only one is left, keeping the sign statistics updated
                while (packetQueue.size() > 1){
                    this.peekNextPkt();

                    stopSignFrameCount++;
                    if (stopSignActive) {
                        if (this.speed < minStopSpeed) {
                            minStopSpeed = this.speed;
                        }
                    }
                    speedSignFrameCount++;
                    if (speedSignPending) {
                        if (this.speed > maxSpeedSeen) {
                            maxSpeedSeen = this.speed;
                        }
                    }
                    ++framesSkippedDueToFullBuff;

                    this.advance();
                    this.peekNextPkt();
                    this.framesReceived++;
                }
            }

            // One snapshot of speed is used for the rest of this frame.
            float speed = this.speed;

            framesAfterSkipping++;

            // While the field is false, the detection output is cleared, and the field is restored
            // once neither a stop window nor a speed sign is pending.
            if (!this.canProcess) {
                if (!stopSignActive && !speedSignPending) {
                    this.canProcess = true;
                }
                trafficSigns[0] = -1;
                signCount[0] = 0;
                signState[0] = 0;
            }

            // The speed check after a handled sign only applies to the current frame
            boolean canProcess = this.canProcess;
            // After a handled sign, frames wait until speed exceeds speedSignThreshold or is
            // negative; with a 2.24 threshold, 1.5 skips the frame and 3.0 processes it and clears
            // the flag.
            if (pendingStopSign && canProcess){
                speedOutOfRange = (speed < 0) || (speed > speedSignThreshold);
                canProcess &= speedOutOfRange;
                if (speedOutOfRange) {
                    pendingStopSign = false;
                }
            }

            //Call native lib function to detect traffic sign
            //Retrieve array of various parameters in the vehicle's state

            if (canProcess) {
                //Calculating the time since the last processed frame
                long timeDiffFromLastFrame = presentationTime - lastFrameTime;
                // Clamped to 0 so a first frame after the -1 start, or a timestamp going back,
                // never passes a negative gap.
                timeDiffFromLastFrame = (timeDiffFromLastFrame < 0) ? 0 : timeDiffFromLastFrame;
                frameDiffTime[0] = (int) timeDiffFromLastFrame;

                // The coarse state always passes zone 2; the fine state passes colorMode.
                signZone[0] = (currentState == 0) ? 2 : colorMode;
                framesProcessed++;

                if (currentState == 0) {
                    framesProcessedInCoarse++;
                }
                trafficSigns[0] = -1;
                trafficSigns[1] = -1;
                signCount[0] = 0;
                frameDiffArr[0] = 0;
                deviceTypeArr[0] = SystemUtil.mapQuality(regionCode);

                SystemUtil.getAdjustedTime();
                // Speed goes in as whole km/h: 10 m/s becomes 36.
                NativeLMLibFunc.processFrameForFullSignDetect(nativeHandle, frameData, width, height, trafficSigns, signCount, signState, sideInfo, signDirection, signZone, deviceTypeArr, driveSideArr, frameDiffArr, (int) (speed * 3.6), frameDiffTime);

                // The copy in copyFineFrameToBuffer waits for this signal.
                fineFrameReady = (frameDiffTime[2] > 0);

                if (frameDiffArr[0] < 2) {
                    darkFrame = true;
                    darkFrameCount++;
                    // Guards against int wrap after very long runs.
                    if (darkFrameCount < 0) {
                        darkFrameCount = 0;
                    }
                    //Dark frame warning.
                    if (darkFrameCount > 6000) {
                        // The count is not reset on bright frames, so the warning fires on the
                        // 6001st dark frame overall, then counting starts again.
                        darkFrameCount = 0;
                        this.tripDataRecorder.insertAndReportEvent(-210, new Event.EventBuilder(context, "DarkFrameDetected").addAttribute("frameDiff", frameDiffArr[0]));
                    }
                } else {
                    darkFrame = false;
                }


                //Set last frame time for frame diff calculation for next sign
                lastFrameTime = presentationTime;

                //A sign is rejected when the lane info is missing
                if (signCount[0] > 0 && (sideInfo[2] == 0 || sideInfo[3] == 0)) {
                    signCount[0] = 0;
                }

                // speedSignHasMatch stays set across frames until a speed sign is handled, and is
                // reported as the school zone flag.
                boolean isSchoolZoneValid = signCount[0] > 0 && signDirection[0] == 1 && ignoreSchoolZone;
                boolean isSpeedLimitValid = signCount[0] > 0 && trafficSigns[0] <= minPostedSpeed;
                if (isSchoolZoneValid || isSpeedLimitValid) {
                    speedSignHasMatch = true;
                }

            } else {
                //Reset traffic signs
                trafficSigns[0] = -1;
                trafficSigns[1] = -1;
                signCount[0] = 0;
                signState[0] = 0;
            }

            // Hand over the lane info set since the last frame
            if (laneInfoPending.compareAndSet(true, false)) {
                // compareAndSet hands each update over once; several updates between frames pass
                // only the latest array.
                NativeLMLibFunc.setLaneInfoForFullSign(nativeHandle, laneInfo);
            }

            if (stopSignActive) {
                if (currentState == 1 && signCount[0] > 0) {
                    // Fine-state detections during the window can update the value, and only 125
                    // at the window's end can lead to a violation.
                    if ((trafficSigns[0] == 125) || (trafficSigns[0] == 135)) {
                        stopSignValue = trafficSigns[0];
                    }
                }
                long adjustedTime = SystemUtil.getAdjustedTime();
                long timeDiffMillis = adjustedTime - stopSignStartTime;
                // Converts ms to whole seconds; the window closes once 8 s or 80 frames have
                // passed since it opened.
                timeDiffMillis /= 1000;
                boolean timeCheckFlag = timeDiffMillis < 8;
                boolean frameCountCheckFlag = (frameNum - stopSignFrameStart) < 80;

                if (timeCheckFlag && frameCountCheckFlag) {
                    stopSignFrameCount++;
                    if (speed < minStopSpeed) {
                        minStopSpeed = speed;
                    }

                } else {
                    // Window closed: frames afterwards wait for speed above the threshold through
                    // pendingStopSign.
                    stopSignActive = false;
                    pendingStopSign = true;
                    float nativeSpeedBeforeThrottlingOrNull = storageManager.getLastSpeed();
                    // The stored last speed replaces the minimum only when it is non-negative, set
                    // and lower.
                    if ((nativeSpeedBeforeThrottlingOrNull >= 0) && (nativeSpeedBeforeThrottlingOrNull != Float.MAX_VALUE) && (nativeSpeedBeforeThrottlingOrNull < minStopSpeed)) {
                        minStopSpeed = nativeSpeedBeforeThrottlingOrNull;
                    }

                    boolean needAtLeastTwoFrames = stopSignFrameCount > 20;
                    boolean isStopSignFlag = ((minStopSpeed > stopSignSpeedLimit) && (minStopSpeed != Float.MAX_VALUE) && needAtLeastTwoFrames && (stopSignValue == 125));
                    // Above 9 m/s (32.4 km/h) the vehicle is taken as not having stopped for this
                    // sign, so no violation.
                    if (minStopSpeed > 9) {
                        isStopSignFlag = false;
                    }

                    //No violation for a repeated detection of the same stop sign
                    if (isRepeatStopSign) {
                        isStopSignFlag = false;
                    }

                    lastStopLat = stopSignLat;
                    lastStopLon = stopSignLon;
                    lastStopTime = stopSignTime;

                    // Truncated km/h; the event also gets the mph value as km/h * 0.622, so 14
                    // km/h gives 8.7.
                    int minSpeedInKMph = (int) (minStopSpeed * 3.6f);
                    int stopSignSpeedLimitInKMph = (int) (stopSignSpeedLimit * 3.6f);
                    stopSignPhase++;
                    boolean stopSignFalseFlag = DebugFlags.stopSignLogging;
                    // The first violating window reopens observation without resetting
                    // minStopSpeed, so the second window's minimum covers both; example: a 4 m/s
                    // minimum over 25 frames reopens, and a second window of over 20 frames still
                    // at 4 m/s reports at phase 2.
                    if (isStopSignFlag && stopSignPhase == 1) {
                        stopSignActive = true;
                        pendingStopSign = false;
                        stopSignStartTime = adjustedTime;
                        stopSignFrameCount = 0;
                        stopSignFrame = frameNum;
                        stopSignFrameStart = frameNum;
                        tripDataRecorder.stopSignViolationIncoming();
                        new StringBuilder("******************* loop: STOP-SIGN-PHASE-1 : ").append(stopSignPhase);
                        isStopSignFlag = false;
                    } else if (stopSignPhase == 1) {
                        tripDataRecorder.captureImageForDetectedSTOPSign(false);  //False means the image is not intended to be written into the events directory
                    }

                    // The flag can only still be true here in phase 2, since phase 1 clears it.
                    if (isStopSignFlag) {
                        boolean isStopProcessValid = true;
                        if (isStopProcessValid) {
                            String timestamp = currentFormattedTimeStamp();
                            String imagePath = tripDataRecorder.captureImageForDetectedSTOPSign(true);

                            tripDataRecorder.sendStopSignViolated(timestamp,
                                    stopSignSpeedLimitInKMph,
                                    (float) minSpeedInKMph * 0.622f,
                                    this.location,
                                    sideInfo,
                                    stopSignConfig.getAllowedMaximumSpeed(),
                                    (float) minSpeedInKMph,
                                    imagePath);
                        } else {
                            tripDataRecorder.captureImageForDetectedSTOPSign(false);  //False means the image is not intended to be written into the events directory
                        }
                    }

                    // Phase 2 ends the sign: all window state returns to its starting values.
                    if (stopSignPhase == 2) {
                        minStopSpeed = Float.MAX_VALUE;
                        stopSignFrameStart = 0;
                        stopSignFrameCount = 0;
                        stopSignPhase = 0;
                        stopSignValue = -1;
                    }
                }
            }

            boolean fineFramePrint = DebugFlags.fineFrameLogging;
            boolean stopFlagPrint = DebugFlags.stopSignLogging;

            // Evaluate the detected sign in the fine state:
            //      signCount[0] > 0: Sign must be identified
            //      frameNum - stopSignFrame > 60 : more than 60 frames since the last handled sign
            if (currentState == 1 && signCount[0] > 0 && (frameNum - stopSignFrame) > 60) {
                // Speed signs are skipped while a stop window is open or a speed sign is pending.
                boolean processSpeedSign = (trafficSigns[0] < 125 && !speedSignPending && speedingEnabled && !stopSignActive);
                if (processSpeedSign) {

                    // Sign checks and processing
                    currentLat = this.location.latitude;
                    currentLon = this.location.longitude;
                    currentTime = SystemUtil.getAdjustedTime();
                    currentSpeedSignValue = trafficSigns[0];

                    double lonDiff = currentLon - lastSpeedSignLon;
                    double latDiff = currentLat - lastSpeedSignLat;
                    // Flat-earth distance: the longitude gap is scaled by the cosine of mean
                    // latitude, then degrees become km with radius 6371; 0.001 degrees of latitude
                    // gives 0.111 km, just over the 0.1 km limit.
                    lonDiff = lonDiff * (Math.cos(Math.toRadians((currentLat + lastSpeedSignLat) / (double) 2)));
                    double distance = Math.sqrt((lonDiff * lonDiff) + (latDiff * latDiff)) * (Math.PI / 180) * 6371;   //in kilometers
                    int timeDiffSec = 0;
                    boolean isDistanceLesserThanThreshold = false;
                    // With a negative location speed, the sign is never treated as close to the
                    // last one.
                    boolean isSpeedValid = this.location.getSpeed() >= 0;
                    if (isSpeedValid) {
                        timeDiffSec = (int) ((currentTime - lastSpeedSignTime) / 1000);
                        isDistanceLesserThanThreshold = ((timeDiffSec < 240) && (distance < 0.1));  // < 100m
                    }
                    new StringBuilder("isSpeedSignCloseToLastSign: ").append(timeDiffSec).append(" : ").append(distance)
                            .append(" : ").append(isSpeedValid).append(" : ").append(isDistanceLesserThanThreshold);

                    if (!isDistanceLesserThanThreshold) {
                        boolean isSpecialCaseForTaiwan = false;
                        // For region 1, a 40 sign seen above 24 m/s (86.4 km/h) within 1 km of a
                        // sign of 60 or more is still reported but flagged, does not set
                        // speedSignPending and so skips no frames.
                        if (regionCode == 1) {
                            if ((currentSpeedSignValue == 40 && (speed > 24)) && (lastSpeedSignValue >= 60)) {

                                double t = 1;

                                isSpecialCaseForTaiwan = (distance <= t);
                            }
                        }

                        if (!isSpecialCaseForTaiwan) {
                            speedSignPending = true;
                            long speedSignDetectedTime = SystemUtil.getAdjustedTime();    //Adjusted current timestamp in millis
                        }
                        maxSpeedSeen = -1;
                        speedSignFrameCount = 0;

                        stopSignFrame = frameNum;  //So that no STOP sign or speed sign is detected in the next 60 frames, reusing same frameNo variable for both sign detections
                        // Finalize the sign value here
                        int filteredSign;
                        // Duty type 3 with two detected signs uses the second sign.
                        if (dutyTypeScale == 30
                                && (signCount[0] > 1)
                        ) {
                            filteredSign = trafficSigns[1];
                        } else {
                            filteredSign = trafficSigns[0];
                        }

                        int filteredSignInUserSelectedMetrics;
                        if (speedInMph) {
                            filteredSignInUserSelectedMetrics = filteredSign;
                        } else {
                            // In km/h mode the value is converted and rounded: 35 gives 56.85,
                            // stored as 56.
                            filteredSignInUserSelectedMetrics = (int) (filteredSign * 1.61f + 0.5f);
                        }

                        float speedKMph = speed * 3.6f;
                        int recentSpeed = (int) (speedKMph + 0.5f);
                        int filteredSignKmh = (int) (filteredSign * 1.61f + 0.5f);
                        // Example: 20 m/s is 72 km/h, a 35 sign is 56 km/h and the allowance 8, so
                        // 72 - 56 - 8 = 8 km/h over; the result can be negative.
                        int exceededSpeedInKM = (int) (recentSpeed - filteredSignKmh - speedAllowanceKmh);
                        speedSignValue = filteredSign;

                        synchronized (stateLock) {
                        }
                        boolean isSchoolZone = isSpecialCaseForTaiwan || speedSignHasMatch;

                        //Copying fine frame from here as well, the fine frame resides in another buffer now
                        copyFineFrameToBuffer(true);
                        String timestamp = currentFormattedTimeStamp();

                        // The forced copy above makes fineFrameBuffer and fineSideInfo hold the
                        // latest fine frame when this event is sent.
                        tripDataRecorder.sendSpeedSignDetectedEvent(timestamp,
                                fineFrameBuffer,
                                frameInfo,
                                signDirection[0] == 1,
                                speedSignValue,
                                filteredSignInUserSelectedMetrics,
                                exceededSpeedInKM,
                                sideInfo,
                                speedAllowanceKmh + filteredSignKmh,
                                isSpecialCaseForTaiwan,
                                signCount[0],
                                trafficSigns[0],
                                trafficSigns[1],
                                isSchoolZone,
                                fineSideInfo);

                        // Updating main memory centric values
                        lastSpeedSignLat = currentLat;
                        // Only sent signs move the reference point, so a skipped close sign keeps
                        // the earlier one as the reference.
                        lastSpeedSignLon = currentLon;
                        lastSpeedSignTime = currentTime;
                        lastSpeedSignValue = currentSpeedSignValue;
                    } else {
                        // A sign within 240 s and 100 m of the last sent one is only logged.
                        AppLogger.getInstance(context).logErrorToFile("TrafficAllSignProcess", "TrafficAllSign", "last SpeedSign close to current one (in time or distance) curr-location=" + location.toString() + " current Speed Sign: " + currentSpeedSignValue + " : " + ", lastSpeedSignLocation=" + lastSpeedSignLon + " : " + lastSpeedSignLat + " : " + lastSpeedSignTime + " : " + lastSpeedSignValue);
                    }
                    // Cleared after any handled speed sign, sent or not.
                    speedSignHasMatch = false;
                } else if (((trafficSigns[0] == 125) || (trafficSigns[0] == 135)) && !stopSignActive && stopSignEnabled) {
                    stopSignActive = true;
                    long curretnTimeStamp = SystemUtil.getAdjustedTime();   //Adjusted current timestamp in millis
                    stopSignValue = trafficSigns[0];
                    stopSignStartTime = curretnTimeStamp;      //Adjusted current timestamp in millis
                    minStopSpeed = Float.MAX_VALUE;
                    stopSignFrameCount = 0;
                    stopSignPhase = 0;
                    stopSignFrame = frameNum;      //So that no STOP sign is detected in the next 60 frames
                    stopSignFrameStart = frameNum;
                    //Set current GPS location
                    stopSignLat = this.location.latitude;
                    stopSignLon = this.location.longitude;

                    stopSignTime = curretnTimeStamp;

                    //Handling for the same stopsign cases
                    isRepeatStopSign = false;
                    // Compared with the previous window's position: 30 m away and 60 s later is a
                    // repeat, 30 m away and 300 s later is not.
                    int timeDiffSec = (int) ((stopSignTime - lastStopTime) / 1000);
                    if (timeDiffSec < 240) {
                        double stopSignLonDiff = stopSignLon - lastStopLon;
                        double stopSignLatDiff = stopSignLat - lastStopLat;
                        stopSignLonDiff = stopSignLonDiff * (Math.cos(Math.toRadians((stopSignLat + lastStopLat) / 2)));
                        double stopSignDistance = Math.sqrt((stopSignLonDiff * stopSignLonDiff) + (stopSignLatDiff * stopSignLatDiff)) * (Math.PI / 180) * 6371;   //in kilometers

                        if (stopSignDistance < 0.05) {
                            isRepeatStopSign = true;
                        }
                    }

                    String timestamp = currentFormattedTimeStamp();
                    // Forced copy so the detected event carries a fine frame even within two
                    // frames of entering the fine state.
                    copyFineFrameToBuffer(true);
                    tripDataRecorder.sendStopSignDetected(timestamp,
                            fineFrameBuffer,
                            frameInfo,
                            speed,
                            sideInfo,
                            fineSideInfo,
                            false);

                }
            }

            //Check to detect state switch
            if (signState[0] != currentState) {
                // Entering fine arms a copy for two frames later; leaving it cancels any pending
                // copy.
                currentState = signState[0];
                AppLogger.getInstance(context).logToFile("TrafficAllSignProcess", "TrafficAllSign", "State changed, current state: " + currentState +
                        " frameDiffTime: " + frameDiffTime[0] + " trafficSignArr: " + trafficSigns[0] +
                        " numOfSigns: " + signCount[0] + " frameCopiedFlag: " + frameCopied + " frameNum: " + frameNum);


                // When we transition from coarse to fine, the fine frame still has to be copied
                if (currentState == 1) {
                    fineFrameNum = frameNum;
                    frameCopied = false;
                } else {
                    frameCopied = true;
                }
            }
            // Tried on every frame; copies only once the conditions in copyFineFrameToBuffer hold.
            copyFineFrameToBuffer(false);

            // Skip the next 7 seconds of frames after a speed sign
            if (speedSignPending) {
                // Drops frames until one at least 7000 later in frameInfo.timestamp arrives, e.g.
                // from 10000 to 17000; processing then also waits for speed above the threshold.
                speedSignPending = false;
                pendingStopSign = true;
                long adjustedCurrTime = this.frameInfo.timestamp;
                long timeOut = 7000;
                while (this.frameInfo.timestamp < (adjustedCurrTime + timeOut)) {
                    this.advance();
                    this.peekNextPkt();
                    this.framesReceived++;
                }
            }

            this.advance();
        } catch (InterruptedException e) {
            // Interrupts are passed up so the thread stops; every other failure is recorded and
            // the frame is advanced so the loop carries on.
            throw new InterruptedException();
        } catch (nativeException e) {
            tripDataRecorder.writeExceptionEvent("fullSignNative", e);
            this.advance();
        } catch (Exception e) {
            tripDataRecorder.writeExceptionEvent("fullSignThread", e);
            this.advance();
        }
    }

    @Override
    protected final void end() {
        super.end();
        // Handles are taken into locals before super.clear() and the interrupt run.
        long[] nativeHandle = this.nativeHandle;
        long[] laneDetectHandle = this.laneDetectHandle;

        super.clear();
        this.interrupt();
        // The destroyed flag makes repeated end() calls free the native handles only once.
        if (destroyed) {
            // Return since the destruction was already done earlier
            return;
        }

        if (nativeHandle != null && nativeHandle[0] != 0) {
            try {
                NativeLMLibFunc.destroyForFullSignDetect(nativeHandle);
            } catch (nativeException e) {
                tripDataRecorder.writeExceptionEvent("destroyForFullSignDetectException", e);
            }
        }

        if (laneDetectHandle != null && laneDetectHandle[0] != 0) {
            try {
                NativeLMLibFunc.destroyForlaneDetect(laneDetectHandle);
            } catch (nativeException e) {
                tripDataRecorder.writeExceptionEvent("destroyForLaneDetect", e);
            }
        }

        destroyed = true;
    }

    /**
     * The caller's array must have at least 4 elements; its values are copied, so later writes to
     * it have no effect. The new array is published before the pending flag is set, so the frame
     * thread sees it once the flag is seen.
     */
    final void setLaneInfo(int[] l) {
        int[] info = new int[4];
        info[0] = l[0];
        info[1] = l[1];
        info[2] = l[2];
        info[3] = l[3];
        laneInfo = info;
        laneInfoPending.set(true);
    }


    @Override
    public final void flushData(MetricsRecorder dataRecorder) {

        dataRecorder.setAttribute("trafficAllSign.framesReceived", framesReceived);
        dataRecorder.setAttribute("trafficAllSign.framesAfterSkipping", framesAfterSkipping);
        dataRecorder.setAttribute("trafficAllSign.framesProcessed", framesProcessed);
        dataRecorder.setAttribute("trafficAllSign.framesProcessedInCoarse", framesProcessedInCoarse);
        dataRecorder.setAttribute("trafficAllSign.totalFramesSkippedDueToFullBuff", framesSkippedDueToFullBuff);

        // Buckets are written under keys "0" to "9".
        JSONObject obj = new JSONObject();
        try {
            for (int i = 0; i < unconsumedHistogram.length; i++) {
                obj.put(String.valueOf(i), unconsumedHistogram[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dataRecorder.setAttribute("trafficAllSign.unconsumedPktHistogram", obj);
    }

}
