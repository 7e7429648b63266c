/*
 * Runs lane detection and vehicle-following (tailgating) detection on camera frames in a worker
 * thread, through two native detector handles held in lane_ptr and vechile_ptr. begin() creates
 * both handles, loads stored lane calibration and derives the following-distance threshold; loop()
 * handles one queued frame per call; end() destroys the handles once. In loop(), lane detection
 * runs above a speed of 14 and can produce a new calibration that is saved through
 * LanePersistence. Vehicle detection runs above 10, but only once calibrationPending is 1, and it
 * reads the lane values in lanVal1 and lanVal. Events go to TripDataRecorder, and flushData()
 * reports the counters.
 */
package dalladex.lib;

import android.content.Context;

import java.util.Arrays;

final class TgAndLaneProcessor extends AbstractFrameThread {
    /**
     * Largest presentation-time gap between two lane frames that still counts as continuous; a
     * longer gap sets laneOutput[0] to 1 before the native lane call.
     */
    private static final long INDICATOR_THRESHOLD = 450;
    private volatile boolean forceEnabled;
    private float tailGatingRef;
    private long startTimeMs;
    private int frameWidth = 1280;
    private int frameHeight = 720;
    /**
     * Index 1 holds the following-distance threshold that begin() derives; it is passed to the
     * native vehicle detector on every call.
     */
    private int[] vehicleThresholds = new int[2];
    private float[] relativeSpeed = new float[1];
    private int[] gatingConfig = new int[1];
    private int state = 0;
    private int framesProcessedTG = 0;
    private int framesProcessedLane = 0;
    /**
     * Ratio of the tailgating threshold to focal length times 10. It stays 1.0 unless begin()
     * enters the duty-type branch.
     */
    private float speedScale = 1.0f;
    private boolean released = false;
    private int tgWarnings = 0;
    private int[] input = new int[10];
    /**
     * lanVal1 holds the base lane calibration values and lanVal the high-speed ones. Both sets of
     * four are copied into lanePersist and into the vehicle detector input.
     */
    private int[] lanVal1 = new int[10];
    private int[] lanVal = new int[10];
    private int[] lanVal2 = new int[10];
    private int[] output = new int[1];
    private float[] output1 = new float[10];
    private byte[] vehicleFlags = new byte[1];
    private byte[] laneFlags = new byte[1];
    private int[] vehicleData = new int[40];
    private int[] flagHistory = new int[1];
    private int lastVehicleFlag = 0;
    private int lastLaneFlag = 0;
    private int[] laneOutput = new int[20];
    private int[] lanePersist = new int[25];
    /**
     * Frame number of the last accepted lane calibration. Starting at -3000 lets a calibration be
     * accepted at any frameNum above 0.
     */
    private int laneCalibFrame = -3000;
    private long lastLaneFrameTs = -1;
    private long lastVehicleFrameTs = -1;
    private long[] lane_ptr = new long[1];
    private long[] vechile_ptr = new long[1];
    /**
     * Field initializers run in order, so frameHeight is already 720 here and the default ROI
     * height is 715. The native lane output and stored calibration may replace it.
     */
    private int laneRoiHeight = this.frameHeight - 5;
    private long lastTailWarningTs = 0;
    private long lastLaneDepartureTs = 0;
    private long lastLaneDriftTs = 0;
    private long lastTailDetectedTs = 0;
    private long lastTailPrunedTs = 0;
    private int lastReportedProgress = 0;
    private boolean firstProgressPending = true;
    private boolean calibrationDone = false;
    private boolean needsCalibration = false;
    private float mountHeight = 2.3f;
    private int vehiclePresent = 1;
    private byte lastVehicleEvent = 0;
    private int[] lastVehicleStatus = new int[2];
    /**
     * Gate for vehicle detection and tailgating: 1 means lane values are available. It is set from
     * the reuse setting in begin() or by a newly accepted calibration in loop().
     */
    private int calibrationPending = 1;
    private boolean tailGatingEnabled = true;
    private boolean laneDepartureEnabled = true;
    private boolean laneDriftEnabled = true;
    private ViolationConfiguration.LaneDeparture laneDepartureConfig = null;
    private ViolationConfiguration.LaneDrift laneDriftConfig = null;
    private ViolationConfiguration.TailGating tailGatingConfig = null;
    private StreamParam streamParam;
    private TrafficAllSignProcess calibrationListener;
    private final LanePersistence laneCalibrator;

    TgAndLaneProcessor(Context context, LocationTracker locationTracker, StreamParam streamParam, TrafficAllSignProcess trafficAllSignProcess, TripDataRecorder tripDataRecorder) {
        super(context, locationTracker, tripDataRecorder);
        this.streamParam = streamParam;
        this.calibrationListener = trafficAllSignProcess;
        setTotalFramesForProcessing(3);
        // Queue of at most three frames. loop() drops frames from it when it falls behind.
        this.packetQueue = new FramePool<>(3, true);
        this.laneCalibrator = new LanePersistence(context);
    }

    @Override
    protected final void begin() {
        super.begin();
        setName("TgAndLaneProcess");
        android.os.Process.setThreadPriority(-1);
        this.state = -10;
        int laneinitialize;
        try {
            // The native call fills lane_ptr[0] with a handle. A native exception is logged and
            // the init result set to 0, so the handle check below decides whether the thread keeps
            // running.
            laneinitialize = NativeLMLibFunc.initializeForlaneDetect(this.lane_ptr, this.frameWidth, this.frameHeight, 10);
        } catch (nativeException e) {
            this.tripDataRecorder.writeExceptionEvent("tgAndLane_LaneInit_Native", e);
            laneinitialize = 0;
        }
        this.state = -20;
        int VechileInitialize = -1;
        try {
            this.mountHeight = this.streamParam.focalLength;
            int[] output = new int[1];
            VechileInitialize = NativeLMLibFunc.initializeForVehicleDetect(this.vechile_ptr, this.frameWidth, this.frameHeight, this.streamParam.focalLength, this.streamParam.pixelPitch, this.streamParam.width, this.streamParam.height, 1, output);
            this.tripDataRecorder.setAttribute("tgAndLane.neon", output[0]);
        } catch (nativeException e) {
            this.tripDataRecorder.writeExceptionEvent("tgAndLane_vechileInit_Native", e);
        }
        // Either handle being 0, or either init returning -1, stops the thread before any frame is
        // handled.
        if (this.vechile_ptr[0] == 0 || this.lane_ptr[0] == 0 || laneinitialize == -1 || VechileInitialize == -1) {
            this.running = false;
        }
        // Default base lane values, also copied into lanVal2. loadLaneValues overwrites lanVal1
        // with stored values when present and returns the ROI height to use. The high-speed set is
        // then loaded into lanVal with lanVal1 as its fallback.
        this.lanVal1[0] = 100;
        this.lanVal1[1] = -28000;
        this.lanVal1[2] = -100;
        this.lanVal1[3] = 100000;
        this.lanVal2[0] = this.lanVal1[0];
        this.lanVal2[1] = this.lanVal1[1];
        this.lanVal2[2] = this.lanVal1[2];
        this.lanVal2[3] = this.lanVal1[3];
        this.laneRoiHeight = this.laneCalibrator.loadLaneValues(this.lanVal1, this.laneRoiHeight);
        this.laneCalibrator.loadHighSpeedLaneValues(this.lanVal, this.lanVal1);
        this.gatingConfig[0] = 20;
        this.vehicleThresholds[0] = 1;
        int[] iArr = this.vehicleThresholds;
        // Default following threshold is focal length times 10, truncated to an int; for example
        // 2.3 gives 23.
        iArr[1] = (int) (this.mountHeight * 10.0f);
        this.laneDepartureConfig = this.adasParameters.getLaneDepartureViolationConfig();
        this.laneDepartureEnabled = this.laneDepartureConfig.isEnabled();
        this.laneDriftConfig = this.adasParameters.getLaneDriftViolationConfig();
        this.laneDriftEnabled = this.laneDriftConfig.isEnabled();
        this.tailGatingConfig = this.adasParameters.getTailGatingViolationConfig();
        this.tailGatingEnabled = this.tailGatingConfig.isEnabled();
        // Only duty types 0 to 3 (scale 0 to 30) replace the default threshold.
        int dutyScale = this.adasParameters.getVehicleDutyType() * 10;
        float sensitivity = this.tailGatingConfig.getSensitivity();
        if (dutyScale >= 0 && dutyScale <= 30) {
            // Example: slope 0.5, sensitivity 2, intercept 1 gives (1 + 1 + 0.05) * 10 = 20.5,
            // truncated to 20. Duty scale 20 then gives 20 * 0.9565 + 0.5 = 19.63, stored as 19;
            // scale 30 gives 18.76, stored as 18.
            float threshold = (int) (((this.streamParam.focalLengthSlope * sensitivity) + this.streamParam.focalLengthIntercept + 0.05f) * 10.0f);
            // Heavier duty types get a shorter threshold
            if (dutyScale == 20) {
                threshold = (threshold * 0.9565f) + 0.5f;
            } else if (dutyScale == 30) {
                threshold = (threshold * 0.913f) + 0.5f;
            }
            int[] iArr2 = this.vehicleThresholds;
            iArr2[1] = (int) threshold;
            // Example: threshold 19 with focal length 2.0 gives speedScale 19 / 20 = 0.95. The
            // tailgating reports divide by this value and multiply by it.
            this.speedScale = iArr2[1] / (this.streamParam.focalLength * 10.0f);
        }
        this.gatingConfig[0] = 10;
        boolean usePreviousLaneCalibration = this.adasParameters.isUsePreviousLaneCalibration();
        // With the reuse setting off, vehicle detection stays off until loop() accepts a new lane
        // calibration. With it on, needsCalibration also makes loop() send the stored calibration
        // once.
        this.calibrationPending = 0;
        if (usePreviousLaneCalibration) {
            this.calibrationPending = 1;
        }
        if (this.calibrationPending == 1) {
            this.needsCalibration = true;
            this.calibrationDone = false;
        } else {
            this.needsCalibration = false;
            this.calibrationDone = false;
        }
        // state is reset to 0 here, so flushData() reports only the loop() passes made after
        // begin().
        this.frameNum = 0;
        this.state = 0;
    }

    @Override
    protected final void loop() throws InterruptedException {
        super.loop();
        try {
            if (Thread.interrupted()) {
                this.running = false;
                return;
            }
            peekNextPkt();
            // While the last vehicle flag is 1, every queued frame but the newest is dropped, so
            // detection works on the latest image. Otherwise only the oldest frame is dropped, and
            // only when the queue is full.
            if (this.lastVehicleFlag == 1) {
                while (this.packetQueue.size() > 1) {
                    advance();
                    peekNextPkt();
                }
            } else if (this.packetQueue.isFull()) {
                advance();
                peekNextPkt();
            }
            float frameSpeedKph = this.speed;
            this.state++;
            boolean highSpeed = frameSpeedKph > 14.0f;
            boolean enabledLane = FlagHolder.laneDrift;
            boolean enabledTailGating = FlagHolder.laneDeparture;
            if (this.lane_ptr[0] != 0 && highSpeed) {
                Arrays.fill(this.laneOutput, 0);
                Arrays.fill(this.lanePersist, 0);
                this.laneCalibrator.loadLanePersistData(this.lanePersist);
                long diff = this.presentationTime - this.lastLaneFrameTs;
                if (diff < 0) {
                    diff = 0;
                }
                // The gap is clamped at 0, so a zero or negative gap and one over 450 both mark
                // the frame as a fresh start. The first frame sees lastLaneFrameTs -1, which gives
                // presentationTime + 1.
                if (diff <= 0 || diff > INDICATOR_THRESHOLD) {
                    this.laneOutput[0] = 1;
                }
                this.framesProcessedLane++;
                // Speed is passed times 1000 as an int; for example 20.5 becomes 20500.
                this.laneOutput[1] = (int) (1000.0f * frameSpeedKph);
                this.laneOutput[2] = 27000;
                NativeLMLibFunc.processFrameForlaneDetect(this.lane_ptr, this.frameData, this.frameWidth, this.frameHeight, this.laneOutput, this.lanePersist, this.laneFlags);
                this.tripDataRecorder.setAttribute("laneEngine.vehicleLaneParams", this.laneOutput[10]);
                this.tripDataRecorder.setAttribute("laneEngine.countOfValidInputFrames", this.laneOutput[11]);
                if (this.lastReportedProgress < 100 && !this.calibrationDone) {
                    if (this.firstProgressPending) {
                        this.firstProgressPending = false;
                        this.tripDataRecorder.sendTGCalibrationProgress(0);
                    }
                    // This works out to laneOutput[10] truncated to an int. A report is sent only
                    // on a rise of more than 10: from 0, a value of 11 is sent, then 22 but not
                    // 21. Reports stop once 100 is reached or a calibration is accepted.
                    int progress = (int) ((this.laneOutput[10] / 100.0f) * 100.0d);
                    if (progress - this.lastReportedProgress > 10) {
                        this.lastReportedProgress = progress;
                        this.tripDataRecorder.sendTGCalibrationProgress(progress);
                    }
                }
                // Only a positive value from the native call replaces the ROI height used by later
                // calls and by saved calibration.
                if (this.laneOutput[9] > 0) {
                    this.laneRoiHeight = this.laneOutput[9];
                }
                int idxSinceLastLaneCalibration = this.frameNum - this.laneCalibFrame;
                // A result is accepted only when lanePersist[5] is non-zero and frameNum has
                // moved more than 3000 past the last accepted one. The -3000 start lets the first
                // one through once frameNum is above 0.
                if (this.lanePersist[5] != 0 && idxSinceLastLaneCalibration > 3000) {
                    this.laneCalibFrame = this.frameNum;
                    this.lanVal1[0] = this.lanePersist[5];
                    this.lanVal1[1] = this.lanePersist[6];
                    this.lanVal1[2] = this.lanePersist[7];
                    this.lanVal1[3] = this.lanePersist[8];
                    boolean laneCalibDone2;
                    // A non-zero lanePersist[10] means the native call produced new high-speed
                    // values, and only then are they saved. Otherwise slots 10 to 13 are filled
                    // from the stored high-speed set if one exists, or else from the new base
                    // values (which are also copied into lanVal), so the painted markers and
                    // persisted data always hold a full set.
                    if (this.lanePersist[10] != 0) {
                        this.lanVal[0] = this.lanePersist[10];
                        this.lanVal[1] = this.lanePersist[11];
                        this.lanVal[2] = this.lanePersist[12];
                        this.lanVal[3] = this.lanePersist[13];
                        laneCalibDone2 = true;
                    } else {
                        if (this.laneCalibrator.isHighSpeedLaneSet()) {
                            this.lanePersist[10] = this.lanVal[0];
                            this.lanePersist[11] = this.lanVal[1];
                            this.lanePersist[12] = this.lanVal[2];
                            this.lanePersist[13] = this.lanVal[3];
                        } else {
                            this.lanePersist[10] = this.lanVal1[0];
                            this.lanePersist[11] = this.lanVal1[1];
                            this.lanePersist[12] = this.lanVal1[2];
                            this.lanePersist[13] = this.lanVal1[3];
                            this.lanVal[0] = this.lanVal1[0];
                            this.lanVal[1] = this.lanVal1[1];
                            this.lanVal[2] = this.lanVal1[2];
                            this.lanVal[3] = this.lanVal1[3];
                        }
                        laneCalibDone2 = false;
                    }
                    // Base values and the ROI height are saved on every accepted calibration; the
                    // high-speed set is saved only when it is new.
                    this.laneCalibrator.saveLaneValues(this.lanVal1, this.laneRoiHeight);
                    if (laneCalibDone2) {
                        this.laneCalibrator.saveHighSpeedLaneValues(this.lanVal);
                    }
                    this.laneCalibrator.saveLanePersistData(this.lanePersist);
                    // Setting this enables vehicle detection from this frame on, even when begin()
                    // left it at 0.
                    this.calibrationPending = 1;
                    if (this.calibrationListener != null) {
                        this.calibrationListener.setLaneInfo(this.lanVal1);
                    }
                    String tS = currentFormattedTimeStamp();
                    // Lane markers are drawn into the frame only when the tailgating violation
                    // media flag is on.
                    if (this.tailGatingConfig.getViolationMediaFlag()) {
                        this.frameData = AdasEngine.paintMarkers(this.frameData, this.lanePersist, this.frameWidth, this.frameHeight, this.laneRoiHeight);
                    }
                    boolean highSpeedLaneSet = this.laneCalibrator.isHighSpeedLaneSet();
                    // !calibrationDone is true only for the first calibration accepted in this
                    // run, because calibrationDone is set right after.
                    this.tripDataRecorder.sendLaneCalibDone(this.frameData, this.frameInfo, tS, this.laneOutput[0], this.lanVal1, this.lanVal, this.laneRoiHeight, new LMLocation(this.location), !this.calibrationDone, false, highSpeedLaneSet, this.laneCalibrator::addLanePersistAttributes);
                    this.calibrationDone = true;
                }
                boolean enabledLaneDrift = FlagHolder.laneDrift;
                // laneOutput[1] is read as left by the native call.
                if (this.laneOutput[1] != 0 && this.laneDriftEnabled) {
                    long now = SystemUtil.getAdjustedTime();
                    // Integer division means 6999 ms gives 6 and does not fire, while 7000 ms
                    // gives 7 and does; drift events are at least 7 seconds apart.
                    if ((now - this.lastLaneDriftTs) / 1000 > 6) {
                        this.lastLaneDriftTs = now;
                        String tS2 = currentFormattedTimeStamp();
                        this.tripDataRecorder.sendLaneDriftEvent(tS2, this.location, frameSpeedKph, this.laneOutput[1]);
                    }
                }
                boolean enabledLaneDeparture = FlagHolder.laneDeparture;
                // Values 1 and 2 from the native output both count as a departure and are passed
                // on with the event; the same 7-second spacing applies.
                if ((this.laneOutput[8] == 1 || this.laneOutput[8] == 2) && this.laneDepartureEnabled) {
                    long now2 = SystemUtil.getAdjustedTime();
                    if ((now2 - this.lastLaneDepartureTs) / 1000 > 6) {
                        this.lastLaneDepartureTs = now2;
                        String tS3 = currentFormattedTimeStamp();
                        this.tripDataRecorder.sendLaneDepartureEvent(tS3, this.location, frameSpeedKph, this.laneOutput[8]);
                    }
                }
                // Updated only when lane detection ran, so the next gap spans any frames skipped
                // while too slow.
                this.lastLaneFrameTs = this.presentationTime;
            }
            boolean highSpeed2 = frameSpeedKph > 10.0f;
            // Reuse the stored lane calibration once when the previous calibration is kept
            if (this.vechile_ptr[0] != 0 && this.calibrationPending == 1 && highSpeed2 && this.needsCalibration && this.tailGatingEnabled) {
                // Cleared first, so the stored calibration is sent once per run. The
                // lane-processing path above never sets this flag again.
                this.needsCalibration = false;
                // The listener gets the stored values only if a base lane value has been saved in
                // preferences before.
                boolean containsMarkers = PrefsStore.containsKey(this.context, "pref_lanVal0");
                if (this.calibrationListener != null && containsMarkers) {
                    this.calibrationListener.setLaneInfo(this.lanVal1);
                }
                // The stored sets are copied into the marker slots so paintMarkers draws them.
                // Here markers are painted regardless of the media flag.
                this.lanePersist[5] = this.lanVal1[0];
                this.lanePersist[6] = this.lanVal1[1];
                this.lanePersist[7] = this.lanVal1[2];
                this.lanePersist[8] = this.lanVal1[3];
                this.lanePersist[10] = this.lanVal[0];
                this.lanePersist[11] = this.lanVal[1];
                this.lanePersist[12] = this.lanVal[2];
                this.lanePersist[13] = this.lanVal[3];
                String tS4 = currentFormattedTimeStamp();
                this.frameData = AdasEngine.paintMarkers(this.frameData, this.lanePersist, this.frameWidth, this.frameHeight, this.laneRoiHeight);
                boolean highSpeedLaneSet = this.laneCalibrator.isHighSpeedLaneSet();
                this.tripDataRecorder.sendLaneCalibDone(this.frameData, this.frameInfo, tS4, this.laneOutput[0], this.lanVal1, this.lanVal, this.laneRoiHeight, this.location, false, true, highSpeedLaneSet, this.laneCalibrator::addLanePersistAttributes);
            }
            // Outputs are reset to sentinels before vehicle detection. When detection is skipped,
            // lastVehicleStatus stays {1, 0}, which keeps the tailgating branch below from firing.
            this.vehicleFlags[0] = 0;
            this.flagHistory[0] = -1;
            // Keeps the previous pass's vehicle status, or 1 when the previous pass skipped
            // detection, so transitions can be found after the native call.
            this.vehiclePresent = this.lastVehicleStatus[0];
            this.lastVehicleStatus[0] = 1;
            this.lastVehicleStatus[1] = 0;
            this.output1[0] = -1.0f;
            this.output[0] = -1;
            this.relativeSpeed[0] = -1.0f;
            if (this.vechile_ptr[0] != 0 && this.calibrationPending == 1 && highSpeed2 && this.tailGatingEnabled) {
                this.input[0] = this.lanVal1[0];
                this.input[1] = this.lanVal1[1];
                this.input[2] = this.lanVal1[2];
                this.input[3] = this.lanVal1[3];
                // Slots 6 to 9 get the high-speed set when one is stored, otherwise the base set
                // again.
                if (this.laneCalibrator.isHighSpeedLaneSet()) {
                    this.input[6] = this.lanVal[0];
                    this.input[7] = this.lanVal[1];
                    this.input[8] = this.lanVal[2];
                    this.input[9] = this.lanVal[3];
                } else {
                    this.input[6] = this.lanVal1[0];
                    this.input[7] = this.lanVal1[1];
                    this.input[8] = this.lanVal1[2];
                    this.input[9] = this.lanVal1[3];
                }
                // Milliseconds since the last vehicle frame, clamped at 0; the first call sees
                // lastVehicleFrameTs -1.
                long vechileFrameDelta = this.presentationTime - this.lastVehicleFrameTs;
                if (vechileFrameDelta < 0) {
                    vechileFrameDelta = 0;
                }
                this.input[4] = (int) vechileFrameDelta;
                this.input[5] = this.laneRoiHeight;
                this.framesProcessedTG++;
                // The native call writes lastVehicleStatus: index 0 is read as vehicle present and
                // index 1 as the tailgating state (1 or 2), along with output, output1,
                // relativeSpeed and vehicleData.
                NativeLMLibFunc.processFrameForVehicleDetect(this.vechile_ptr, this.frameData, this.frameWidth, this.frameHeight, this.input, this.output, this.vehicleFlags, this.flagHistory, this.vehicleData, this.lastVehicleStatus, (int) (frameSpeedKph * 3.6), this.output1, this.vehicleThresholds, this.relativeSpeed);
                if (this.lastVehicleEvent == 0 && this.lastVehicleStatus[0] == 1) {
                    this.lastVehicleEvent = 1;
                }
                // On a new vehicle the reference becomes -1, so the first detection needs only
                // relativeSpeed above -1.1.
                if (this.vehiclePresent == 0 && this.lastVehicleStatus[0] == 1) {
                    this.tailGatingRef = -1.0f;
                }
                // When the vehicle is lost, the start time resets; reports give their time since
                // start as seconds from this point.
                if (this.vehiclePresent == 1 && this.lastVehicleStatus[0] == 0) {
                    this.startTimeMs = SystemUtil.getAdjustedTime();
                }
                this.lastVehicleFrameTs = this.presentationTime;
            }
            boolean enabledTailGating2 = FlagHolder.tailGating;
            // Every branch below needs tailgating state 1 or 2. That state is set only by a native
            // call in this same pass.
            if (this.calibrationPending == 1 && this.tailGatingEnabled) {
                boolean TailGatingEvent;
                if (this.lastVehicleStatus[1] != 1 && this.lastVehicleStatus[1] != 2) {
                    TailGatingEvent = false;
                } else {
                    float SpeedVar = this.storageManager.getCurrentSpeed();
                    // The storage manager's current speed is used when positive, otherwise the
                    // frame speed.
                    float checkSpeed = !(SpeedVar > 0.0f) ? frameSpeedKph : SpeedVar;
                    long now3 = SystemUtil.getAdjustedTime();
                    // (now - last) / 1000 > 3 needs at least 4000 ms, so pruned reports are at
                    // least 4 seconds apart.
                    boolean TailGatingEvt1 = (now3 - this.lastTailPrunedTs) / 1000 > 3;
                    // forceEnabled bypasses the speed floor of 13.
                    TailGatingEvent = checkSpeed > 13.0f | this.forceEnabled;
                    // Too slow for a tailgating event: report it as pruned, at most every 3 seconds
                    if (!TailGatingEvent && TailGatingEvt1) {
                        this.lastTailPrunedTs = now3;
                        int timeSinceStart = (int) ((SystemUtil.getAdjustedTime() - this.startTimeMs) / 1000);
                        // Example: output1[0] 2 with speedScale 0.5 gives a scaled reference of 4;
                        // output1[4] 36 gives 10; presTailRef is then 4 / 10 * 10 = 4. The 0.001
                        // floor keeps a zero or negative output1[4] from dividing by zero.
                        float presSpeedMph = this.relativeSpeed[0] * this.speedScale / 3.6f * 10.0f;
                        float lastTailRefSpeedScaled = this.output1[0] / this.speedScale;
                        float lastTailRefSpeed = this.output1[4] / 3.6f;
                        float presTailRef = lastTailRefSpeedScaled / (lastTailRefSpeed < 0.001f ? 0.001f : lastTailRefSpeed) * 10.0f;
                        this.tripDataRecorder.sendTailGatingPruned(currentFormattedTimeStamp(), this.location, lastTailRefSpeedScaled, presTailRef, frameSpeedKph, snapshotVehicleHistory(), presSpeedMph, this.relativeSpeed[0], this.speedScale, this.output1[1], this.output1[2], this.output1[3], this.output1[4], timeSinceStart, this.tailGatingConfig.getSensitivity(), this.output1[0], this.output[0]);
                    }
                }
                if ((this.lastVehicleStatus[1] == 1 || this.lastVehicleStatus[1] == 2) && TailGatingEvent) {
                    long now4 = SystemUtil.getAdjustedTime();
                    boolean detected;
                    // Detections are at least 7000 ms apart, and only state 2 qualifies.
                    if ((now4 - this.lastTailDetectedTs) / 1000 > 6) {
                        // Relative speed must beat the last detection's value by more than 10%.
                        // Example: reference 10 needs more than 11, so 11.5 qualifies and becomes
                        // the new reference, and the next detection needs more than 12.65.
                        boolean conditionQualifies = this.lastVehicleStatus[1] == 2 && this.relativeSpeed[0] > this.tailGatingRef * 1.1;
                        boolean enabledTailGating3 = FlagHolder.tailGating;
                        if (conditionQualifies) {
                            int timeSinceStart2 = (int) ((now4 - this.startTimeMs) / 1000);
                            this.lastTailDetectedTs = now4;
                            float presSpeedMph2 = this.relativeSpeed[0] * this.speedScale / 3.6f * 10.0f;
                            float lastTailRefSpeedScaled2 = this.output1[0] / this.speedScale;
                            float lastTailRefSpeed2 = this.output1[4] / 3.6f;
                            float presTailRef2 = lastTailRefSpeedScaled2 / (lastTailRefSpeed2 < 0.001f ? 0.001f : lastTailRefSpeed2) * 10.0f;
                            this.tripDataRecorder.sendTailGatingDetected(currentFormattedTimeStamp(), this.location, lastTailRefSpeedScaled2, presTailRef2, frameSpeedKph, snapshotVehicleHistory(), presSpeedMph2, this.relativeSpeed[0], this.speedScale, this.output1[1], this.output1[2], this.output1[3], this.output1[4], timeSinceStart2, this.tailGatingConfig.getSensitivity(), this.output1[0], this.output[0]);
                            this.lastVehicleEvent = 0;
                            this.tailGatingRef = this.relativeSpeed[0];
                            detected = true;
                        } else {
                            detected = false;
                        }
                    } else {
                        detected = false;
                    }
                    // A warning is sent when no detection happened in this pass and at least 7000
                    // ms have passed since the last warning. Unlike the detection, the warning
                    // carries the frame image.
                    boolean TailGatingEvt2 = (now4 - this.lastTailWarningTs) / 1000 > 6;
                    if ((this.lastVehicleStatus[1] == 1 || this.lastVehicleStatus[1] == 2) && TailGatingEvt2 && !detected) {
                        String tS7 = currentFormattedTimeStamp();
                        this.lastTailWarningTs = now4;
                        this.tgWarnings++;
                        int timeSinceStart3 = (int) ((now4 - this.startTimeMs) / 1000);
                        float presSpeedMph3 = this.relativeSpeed[0] * this.speedScale / 3.6f * 10.0f;
                        float lastTailRefSpeedScaled3 = this.output1[0] / this.speedScale;
                        float lastTailRefSpeed3 = this.output1[4] / 3.6f;
                        float presTailRef3 = lastTailRefSpeedScaled3 / (lastTailRefSpeed3 < 0.001f ? 0.001f : lastTailRefSpeed3) * 10.0f;
                        this.tripDataRecorder.sendTailGatingWarning(tS7, this.frameData, this.frameInfo, lastTailRefSpeedScaled3, presTailRef3, frameSpeedKph, snapshotVehicleHistory(), presSpeedMph3, this.relativeSpeed[0], this.speedScale, this.output1[1], this.output1[2], this.output1[3], this.output1[4], timeSinceStart3, this.tailGatingConfig.getSensitivity(), this.output1[0], this.output[0]);
                    }
                }
            }
            // The stored vehicle flag decides, on the next call, whether the queue is drained to
            // its newest frame.
            if (this.vehicleFlags[0] != this.lastVehicleFlag) {
                this.lastVehicleFlag = this.vehicleFlags[0];
            }
            if (this.laneFlags[0] != this.lastLaneFlag) {
                this.lastLaneFlag = this.laneFlags[0];
            }
            // Each path through the try ends with advance() so the frame leaves the queue; the
            // native and general handlers below log the failure and advance too, so a bad frame
            // does not stall the loop.
            advance();
        } catch (InterruptedException e2) {
            // An interrupt is thrown again so it leaves loop() instead of being logged like the
            // other failures.
            throw new InterruptedException();
        } catch (nativeException e3) {
            this.tripDataRecorder.writeExceptionEvent("tgAndLaneThreadNative", e3);
            advance();
        } catch (Exception e4) {
            e4.printStackTrace();
            this.tripDataRecorder.writeExceptionEvent("tgAndLaneThread", e4);
            advance();
        }
    }

    /**
     * Returns a new array of the first four vehicleData values, so a report keeps the values seen
     * at this call even after later native calls overwrite vehicleData.
     */
    private int[] snapshotVehicleHistory() {
        return new int[]{this.vehicleData[0], this.vehicleData[1], this.vehicleData[2], this.vehicleData[3]};
    }

    @Override
    protected final void end() {
        super.end();
        // The handle arrays are read into locals before super.clear(), and the destroy calls use
        // these locals.
        long[] vehicleHandle = this.vechile_ptr;
        long[] laneHandle = this.lane_ptr;
        super.clear();
        // The released flag makes the native destroy calls run at most once, even if end() is
        // called again. Each handle is destroyed only when non-zero, and a failure in one does not
        // skip the other.
        if (!this.released) {
            this.released = true;
            if (laneHandle != null && laneHandle[0] != 0) {
                try {
                    NativeLMLibFunc.destroyForlaneDetect(laneHandle);
                } catch (nativeException e) {
                    this.tripDataRecorder.writeExceptionEvent("tgAndLane_LaneDelete_Native", e);
                }
            }
            if (vehicleHandle != null && vehicleHandle[0] != 0) {
                try {
                    NativeLMLibFunc.destroyForVehicleDetect(vehicleHandle);
                } catch (nativeException e) {
                    this.tripDataRecorder.writeExceptionEvent("tgAndLane_VechileDelete_Native", e);
                }
            }
        }
        // Clearing the flags means a restarted loop does not begin by draining the queue.
        this.lastLaneFlag = 0;
        this.lastVehicleFlag = 0;
    }

    @Override
    public final void flushData(MetricsRecorder target) {
        target.setAttribute("tgAndLane.tgWarnings", this.tgWarnings);
        // state counts every loop() pass after the peek, including frames where neither detector
        // ran.
        target.setAttribute("tgAndLane.framesReceived", this.state);
        target.setAttribute("tgAndLane.framesProcessedTG", this.framesProcessedTG);
        target.setAttribute("tgAndLane.framesProcessedLane", this.framesProcessedLane);
    }

    /**
     * The field is volatile, so a value set from another thread is seen by the loop; true lets
     * tailgating events through below a speed of 13.
     */
    final void setForceEnabled(boolean enabled) {
        this.forceEnabled = enabled;
    }
}
