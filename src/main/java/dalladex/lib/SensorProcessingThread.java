/*
 * Runs a background loop that takes nine-float sensor samples from the fusion source's queue,
 * passes each to a native analyzer, and turns the analyzer's flags and outputs into trip events,
 * attributes and listener callbacks. The constructor captures the queue and parameters, and run()
 * starts the native processor with thresholds from the ADAS parameters. It then loops, paced to
 * about 20 ms per frame, until shutdown() clears the running flag and interrupts the thread. Each
 * frame refreshes the location at most once a second, analyzes the sample, and runs periodic
 * statistics, mounting checks and rising-edge event detectors with cooldown counters.
 * resetRequested is an AtomicBoolean and running is volatile, so changes made through
 * requestReset() and shutdown() from other threads reach the loop.
 */
package dalladex.lib;

import java.util.concurrent.atomic.AtomicBoolean;

final class SensorProcessingThread extends Thread {
  /**
   * Fallback for the harsh braking, harsh acceleration, cornering and anomaly checks when
   * estimateAcceleration returns zero or less; set through setSensorFlag.
   */
  private boolean sensorFlag;

  /**
   * Loop condition of run(); shutdown() clears it before interrupting the thread.
   */
  private volatile boolean running = true;

  /**
   * Set only when native initialization returns 0, and cleared by destroyProcess, so the native
   * destroy call runs at most once per initialization; the statistics block also requires it.
   */
  private boolean initialized = false;

  /**
   * Checked at the top of every loop iteration; when true, the native processor is reset and the
   * frame counter returns to zero.
   */
  private AtomicBoolean resetRequested = null;

  private SampleQueue sensorQueue = null;

  private SensorFusion sensorSource = null;

  private ADASParameters adasParameters = null;

  /**
   * One-element holder filled by the native initializer and passed to every later native call on
   * this processor.
   */
  private long[] processHandle = new long[1];

  /**
   * Sample size and the three means from the analyzer, refreshed in each statistics report and
   * sent by shutdown() and at most every 600000 ms.
   */
  private float[] mountingStatus = new float[4];

  /**
   * One reused object whose fields are overwritten before each statistics callback, so the
   * listener sees the latest values through the same instance.
   */
  private PendingDVRRequests pendingRequests = new PendingDVRRequests();

  /**
   * Time of the last harsh braking event sent, used for the 10-second cooldown; starting at 0
   * allows the first event once adjusted time reaches 10000.
   */
  private long lastHardBrakingTime = 0;

  /**
   * Same cooldown timestamp as above, kept separately so acceleration and braking events cool down
   * independently.
   */
  private long lastHardAccelerationTime = 0;

  private final TripDataRecorder tripRecorder;

  private LocationTracker vehicleStateSource;

  private CameraControl eventListener;

  private EventAccumulator dataCallback;

  /**
   * tripRecorder and sensorSource are dereferenced here and vehicleStateSource in every frame, so
   * they must be non-null; dataCallback and eventListener are null-checked before each use.
   */
  SensorProcessingThread(TripDataRecorder tripRecorder, SensorFusion sensorSource,
      EventAccumulator dataCallback, LocationTracker vehicleStateSource,
      CameraControl eventListener) {
    this.tripRecorder = tripRecorder;
    this.sensorSource = sensorSource;
    this.vehicleStateSource = vehicleStateSource;
    this.eventListener = eventListener;
    sensorQueue = this.sensorSource.getDataQueue();
    adasParameters = tripRecorder.getADASParamaters();
    this.dataCallback = dataCallback;
    if (resetRequested == null) {
      this.resetRequested = new AtomicBoolean(false);
      resetRequested.set(false);
    }
  }

  /**
   * Only raises the flag; the loop thread performs the native reset on its next iteration.
   */
  final void requestReset() {
    if (this.resetRequested != null)
      this.resetRequested.set(true);
  }

  @Override
  public final void run() {
    float[] sample = new float[9];
    long[] sampleTimes = new long[1];
    float[] accel = new float[3];
    float[] gravity = new float[3];
    float[] orientation = new float[3];
    float[] analysisOut = new float[50];
    float[] stats = new float[20];
    float[] speedHistory = new float[10];
    boolean[] speedBumpFlags = new boolean[1];
    boolean[] harshBrakingFlags = new boolean[1];
    boolean[] harshAccelFlags = new boolean[1];
    boolean[] idlingFlags = new boolean[1];
    boolean[] corneringFlags = new boolean[1];
    boolean[] anomalyFlags = new boolean[1];
    int[] intFlags = new int[1];
    LMLocation location = new LMLocation();
    float[] speedSummary = new float[20];
    // Enable switches are read once when the thread starts; later configuration changes do not
    // affect a running loop.
    boolean harshAcceleration = this.adasParameters.getHarshAccelerationViolationConfig().isEnabled();
    boolean harshBraking = this.adasParameters.getHardBrakingViolationConfig().isEnabled();

    boolean cornering = this.adasParameters.getCorneringViolationConfig().isEnabled();
    boolean anomaly = this.adasParameters.getAnomalyViolationConfig().isEnabled();
    // Placeholder location values stay until the first frame fills the location, which happens
    // immediately because prevLocationTime starts far in the past.
    location.longitude = 1.0D;
    location.latitude = -1.0D;
    location.speed = -1.0F;
    // Threshold order handed to the native initializer: braking, cornering, speeding allowance,
    // upper speed limit, harsh acceleration; the loop later reads indices 0 and 4.
    float[] thresholds = new float[5];
    if (this.adasParameters != null) {
      thresholds[0] = this.adasParameters.getHardBrakingViolationConfig().getThreshold();
      thresholds[1] = this.adasParameters.getCorneringViolationConfig().getThreshold();
      thresholds[2] = this.adasParameters.getSpeedingViolationConfig().getSpeedAllowance();
      thresholds[3] = this.adasParameters.getUpperSpeedLimitViolationConfig().getSpeedLimit();
      thresholds[4] = this.adasParameters.getHarshAccelerationViolationConfig().getThreshold();
    }

    // A non-zero result leaves initialized false, so the whole loop is skipped and the thread
    // ends.
    if (NativeLMLibFunc.initializeProcessSensor(this.processHandle, 1, 1, 1, thresholds, 1) == 0)
      this.initialized = true;
    // Clearing the flag here discards any reset requested before the processor was created.
    if (this.resetRequested != null)
      this.resetRequested.set(false);
    if (initialized)
    {
      // Starting times of -200000 make the first location fetch happen on the first frame; the
      // mounting-status time of -1 delays its first send until adjusted time exceeds 599999.
      long prevLocationTime = -200000L;
      long prevStatsTime = -200000L;
      long prevMountingStatusTime = -1L;
      long prevAccelCheckTime = -200000L;
      long prevFrameTime = 0L;
      long processedSamples = 0L;
      boolean prevSpeedBump = false;
      int frameCount = 0;
      boolean processDestroyed = false;
      int harshBrakingCount = 0;
      int harshAccelCount = 0;
      int corneringCount = 0;
      int anomalyCount = 0;
      boolean prevHarshBraking = false;
      boolean prevHarshAccel = false;
      boolean prevCornering = false;
      boolean prevAnomaly = false;
      int speedBumpCount = 0;
      while (this.running)
      {
        // shutdown() clears running before interrupting, so after this destroy the continue
        // reaches the loop condition and exits.
        if (Thread.interrupted())
        {
          this.destroyProcess(this.processHandle);
          processDestroyed = true;
          continue;
        }

        try {
          if (this.resetRequested != null && this.resetRequested.get()) {
            NativeLMLibFunc.resetLTProcessSensor(this.processHandle);
            this.resetRequested.set(false);
            frameCount = 0;
          }

          // When the clock moves backwards, the elapsed time is taken as the current time, which
          // normally exceeds 20 and skips the sleep; on the first frame prevFrameTime is 0, giving
          // the same result.
          long curFrameTime = SystemUtil.getAdjustedTime();
          long offTime = curFrameTime - prevFrameTime;
          if (offTime < 0L) {
            offTime = curFrameTime;
          }

          // keep roughly 20 ms between frames unless samples are piling up
          int sensorQueueSize = this.sensorQueue.size();
          // Example: 12 ms since the last frame with one queued sample sleeps 8 ms; with two or
          // more queued samples the loop runs at once to catch up.
          if (offTime < 20L && sensorQueueSize < 2) {
            long sleepTime = 20L - offTime;
            Thread.sleep(sleepTime);
          }
          // Recorded before the sleep and dequeue, so pacing measures from the start of one frame
          // to the start of the next.
          prevFrameTime = curFrameTime;

          // Fills sample and sampleTimes; an InterruptedException from here or from the sleep goes
          // to the catch at the end of the loop body.
          this.sensorQueue.dequeueSample(sample, sampleTimes);
          long sinceLocation = curFrameTime - prevLocationTime;
          // A negative gap means the clock went back; rebasing avoids a long wait before the next
          // refresh.
          if (sinceLocation < 0L) {
            sinceLocation = 0L;
            prevLocationTime = curFrameTime;
          }

          // The location object is refreshed in place, and the same instance is handed to the
          // statistics listener and the events, so they see later refreshes too.
          if (sinceLocation > 1000L) {
            location.reset();
            vehicleStateSource.fillLatestLocation(location);
            prevLocationTime = curFrameTime;
          }

          // Sample layout: indices 0-2 feed accel, 3-5 gravity, 6-8 orientation.
          accel[0] = sample[0];
          accel[1] = sample[1];
          accel[2] = sample[2];
          gravity[0] = sample[3];
          gravity[1] = sample[4];
          gravity[2] = sample[5];
          orientation[0] = sample[6];
          orientation[1] = sample[7];
          orientation[2] = sample[8];
          long bufCurCapture = sampleTimes[0];
          // Output flags are cleared before every native call so that a flag from the previous
          // frame cannot carry over.
          speedBumpFlags[0] = false;
          harshBrakingFlags[0] = false;
          harshAccelFlags[0] = false;
          idlingFlags[0] = false;
          corneringFlags[0] = false;
          anomalyFlags[0] = false;
          boolean stabilized = this.sensorSource.isStabilized();
          boolean sensorsEnabled = this.sensorSource.isSensorsEnabled();
          NativeLMLibFunc.analyzeProcessSensor(
                  accel, gravity, orientation, stabilized, sensorsEnabled, 3,
                  bufCurCapture, bufCurCapture, bufCurCapture,
                  this.processHandle, analysisOut, speedBumpFlags,
                  harshBrakingFlags, harshAccelFlags, corneringFlags,
                  idlingFlags, anomalyFlags, intFlags);
          // The listener is copied to a local because shutdown() may null the field from another
          // thread between the check and the call.
          CameraControl tgListener = this.eventListener;
          if (tgListener != null)
            tgListener.setTGNotif(intFlags[0] == 0);
          if (harshBrakingFlags[0] | corneringFlags[0] | harshAccelFlags[0]
                  | idlingFlags[0] | anomalyFlags[0] | speedBumpFlags[0])
          {
            new StringBuilder("sensorSignalProcessing: ").append(bufCurCapture)
                    .append(" : ").append(accel[0]).append(",")
                    .append(accel[1]).append(",").append(accel[2])
                    .append(" : harshBrakingFlag: ").append(harshBrakingFlags[0])
                    .append(" : corneringFlag: ").append(corneringFlags[0])
                    .append(" : harshAccelerationFlag: ").append(harshAccelFlags[0]);
          }

          // Every frame is forwarded with the speed from the most recent location refresh.
          if (this.dataCallback != null)
            this.dataCallback.appendSample(accel, sample, analysisOut,
                    location.speed);

          long sinceStats = curFrameTime - prevStatsTime;
          if (sinceStats < 0L) {
            sinceStats = 0L;
            prevStatsTime = curFrameTime;
          }

          // periodic statistics report, at most every 10 seconds
          if (this.initialized && sinceStats > 10000L
                  && processedSamples > 100L) {
            // Parses the time-of-day string by fixed positions into milliseconds since midnight,
            // e.g. 01:02:03.004 gives (3600 + 120 + 3) * 1000 + 4 = 3723004.
            String speedValues = TimeFormats.nowTimeOfDay();
            String hours = speedValues.substring(0, 2);
            String minutes = speedValues.substring(3, 5);
            String seconds = speedValues.substring(6, 8);
            String millis = speedValues.substring(9, 12);
            long timeOfDayMillis = (
                    Integer.valueOf(hours) * 3600 +
                            Integer.valueOf(minutes) * 60 +
                            Integer.valueOf(seconds)
            ) * 1000 + Integer.valueOf(millis);
            SensorFusion.setDefaultRange(speedSummary);

            // The summary counts as valid only when element 1 exceeds 80 and element 0 is exactly
            // 0.
            boolean summaryValid = speedSummary[1] > 80.0F && speedSummary[0] == 0.0F;
            NativeLMLibFunc.getStdDev(this.processHandle, 0,
                    (int) location.speed, false, timeOfDayMillis,
                    (float) location.latitude,
                    (float) location.longitude, location.speed,
                    (int) location.bearing, location.accuracy,
                    (int) location.altitude, stats, speedHistory, summaryValid, 0);
            // A valid summary yields duration 0, threshold 94, code 1 and active true; otherwise
            // duration 2, threshold 0, code 0 and inactive.
            int tgCount = summaryValid ? 0 : 2;
            int tgBuff = summaryValid ? 94 : 0;
            this.pendingRequests.location = location;
            this.pendingRequests.duration = tgCount;
            this.pendingRequests.threshold = tgBuff;
            this.pendingRequests.samples = stats;
            this.pendingRequests.values = speedHistory;
            this.pendingRequests.code = (byte) (summaryValid ? 1 : 0);
            this.pendingRequests.active = summaryValid;
            CameraControl listener = this.eventListener;
            if (listener != null)
              listener.onCalculatedSensorData(this.pendingRequests);
            // Analyzer output slots 30-36 and 40-45 hold sample size, variances, means, maxima and
            // minima per axis.
            this.tripRecorder.setAttribute("sensor.sampleSize", analysisOut[30]);
            this.tripRecorder.setAttribute("sensor.variance.x", analysisOut[31]);
            this.tripRecorder.setAttribute("sensor.variance.y", analysisOut[32]);
            this.tripRecorder.setAttribute("sensor.variance.z", analysisOut[33]);
            this.tripRecorder.setAttribute("sensor.mean.x", analysisOut[34]);
            this.tripRecorder.setAttribute("sensor.mean.y", analysisOut[35]);
            this.tripRecorder.setAttribute("sensor.mean.z", analysisOut[36]);
            this.tripRecorder.setAttribute("sensor.max.x", analysisOut[40]);
            this.tripRecorder.setAttribute("sensor.max.y", analysisOut[41]);
            this.tripRecorder.setAttribute("sensor.max.z", analysisOut[42]);
            this.tripRecorder.setAttribute("sensor.min.x", analysisOut[43]);
            this.tripRecorder.setAttribute("sensor.min.y", analysisOut[44]);
            this.tripRecorder.setAttribute("sensor.min.z", analysisOut[45]);
            this.tripRecorder.setAttribute("sensor.size", this.sensorSource.sampleCount);
            this.mountingStatus[0] = analysisOut[30];
            this.mountingStatus[1] = analysisOut[34];
            this.mountingStatus[2] = analysisOut[35];
            this.mountingStatus[3] = analysisOut[36];
            // Mounting status goes out at most once per 600000 ms of adjusted time, though it is
            // refreshed on every report.
            if (curFrameTime - prevMountingStatusTime > 600000L) {
              this.tripRecorder.sendMountingStatusEvent(this.mountingStatus);
              prevMountingStatusTime = curFrameTime;
            }

            prevStatsTime = curFrameTime;
          }

          processedSamples++;
          // Guards against the counter wrapping negative, which would re-arm the warm-up
          // thresholds below.
          if (processedSamples < 0L) {
            processedSamples = 0L;
          }

          // mounting check every 15000 frames
          if (++frameCount == 15000) {
            float mountingVerticalAcc = bufAt(analysisOut, 34) * 9.8F + analysisOut[35] * 0.0F + analysisOut[36] * 0.0F;
            // Example: analysisOut[34] = -2.5 gives -24.5, so an inverted mount is reported, the
            // listener flips and the native processor resets; 1.0 gives 9.8, reported as not
            // inverted; 20 or more sends nothing.
            if (mountingVerticalAcc < 20.0F) {
              if (mountingVerticalAcc < -20.0F) {
                this.tripRecorder.sendInvalidMounting(mountingVerticalAcc, true);
                CameraControl flipListener = this.eventListener;
                if (flipListener != null)
                  flipListener.flip();

                NativeLMLibFunc.resetLTProcessSensor(this.processHandle);
              } else {
                this.tripRecorder.sendInvalidMounting(mountingVerticalAcc, false);
              }
            }

            frameCount = 0;
          }

          // debug switches, read but unused
          boolean harshBrakingDebug = FlagHolder.harshBraking;
          boolean harshAccelerationDebug = FlagHolder.harshAcceleration;
          boolean corneringDebug = FlagHolder.cornering;
          boolean anomalyDebug = FlagHolder.anomaly;

          speedBumpCount++;
          // Fires only on a rising edge of the flag, with a magnitude of at least 0.25, after 500
          // samples and more than 100 frames since the counter last reset.
          if (speedBumpFlags[0] && analysisOut[3] >= 0.25D && processedSamples > 500L
                  && prevSpeedBump != speedBumpFlags[0] && speedBumpCount > 100) {
            // A speed still at -1 before any fix passes this check; the counter below resets even
            // when no event is sent.
            if (location.speed <= 13.888889F) {
              // Example: analysisOut[3] = 0.3 gives a magnitude of 300, and analysisOut[29] = -10
              // gives a speed value of 22.
              int bumpMagnitude = (int) (analysisOut[3] * 1000.0F);
              int bumpSpeed = (int) (analysisOut[29] * -1.0F * 2.24F);
              this.tripRecorder.sendSensorEvent("Speed-Bump", location,
                      bumpMagnitude, bumpSpeed, 0, 0, 0.0F);
            }

            speedBumpCount = 0;
          }
          prevSpeedBump = speedBumpFlags[0];

          // location based harsh acceleration / braking, at most every 10 seconds
          long sinceAccelCheck = curFrameTime - prevAccelCheckTime;
          if (sinceAccelCheck < 0L) {
            sinceAccelCheck = 0L;
            prevAccelCheckTime = curFrameTime;
          }

          // Location-based check runs at most every 10 s, after 1000 samples, and only when
          // analyzer output 39 exceeds 1.5 in magnitude.
          if (sinceAccelCheck > 10000L && processedSamples > 1000L
                  && vehicleStateSource.isHighMode()
                  && vehicleStateSource.hasAccelerationData()
                  && Math.abs(analysisOut[39]) > 1.5D) {
            int[] direction = new int[1];
            float accelerationG = vehicleStateSource.estimateAcceleration(7, direction, 14.0F);
            // The sign of direction selects acceleration or braking; magnitudes of 2 or less are
            // ignored.
            if (Math.abs(direction[0]) > 2) {
              // positive direction is acceleration, negative is braking
              if (direction[0] > 0 && accelerationG > thresholds[4] * 0.447F * 1.3F
                      && harshAcceleration) {
                this.sendHarshAccelerationEvent(location, true, accelerationG, accelerationG,
                        (int) Math.abs(accelerationG * 1000.0F), direction[0]);
              }
              if (direction[0] < 0 && accelerationG > thresholds[0] * 0.447F * 1.3F
                      && harshBraking) {
                this.sendHarshBrakingEvent(location, true, accelerationG, accelerationG,
                        (int) Math.abs(accelerationG * 1000.0F), direction[0]);
              }
            }
            prevAccelCheckTime = curFrameTime;
          }

          harshBrakingCount++;
          // Sensor-based braking needs a rising edge, 500 samples and more than 100 frames since
          // the last sent event; the counter resets only when an event is actually sent.
          if (harshBrakingFlags[0] && processedSamples > 500L && harshBraking
                  && prevHarshBraking != harshBrakingFlags[0] && harshBrakingCount > 100) {
            SensorFusion.setDefaultRange(speedSummary);
            boolean summaryValid = speedSummary[1] > 80.0F && speedSummary[0] == 0.0F;
            float speed = vehicleStateSource.getMaxRecentSpeed();
            boolean stable;
            // Below 2.777778 the last nine samples must be stable; a negative speed is treated
            // like a higher speed and skips this check.
            if (speed < 2.777778F && speed >= 0.0F) {
              stable = sensorSource.hasStableSamples(9);
            } else {
              stable = true;
            }
            int[] direction = new int[1];
            float accelerationG = vehicleStateSource.estimateAcceleration(6, direction, 0.0F);
            boolean strongEnough;
            if (accelerationG > 0.0F) {
              // Example: a threshold of 10 requires at least 10 * 0.22361112 = 2.236; a
              // non-positive estimate falls back to sensorFlag.
              strongEnough = accelerationG >= thresholds[0] * 0.22361112F;
            } else {
              strongEnough = this.sensorFlag;
            }
            if (summaryValid && stable && strongEnough) {
              this.sendHarshBrakingEvent(location, false,
                      analysisOut[5], analysisOut[29],
                      (int) Math.abs(accelerationG * 1000.0F), direction[0]);
              harshBrakingCount = 0;
            }
          }
          prevHarshBraking = harshBrakingFlags[0];

          harshAccelCount++;
          // Mirrors the braking detector but uses the acceleration threshold at index 4 and its
          // own counter.
          if (harshAccelFlags[0] && processedSamples > 500L && harshAcceleration
                  && prevHarshAccel != harshAccelFlags[0] && harshAccelCount > 100) {
            SensorFusion.setDefaultRange(speedSummary);
            boolean summaryValid = speedSummary[1] > 80.0F && speedSummary[0] == 0.0F;
            float speed = vehicleStateSource.getMaxRecentSpeed();
            boolean stable;
            if (speed < 2.777778F && speed >= 0.0F) {
              stable = sensorSource.hasStableSamples(9);
            } else {
              stable = true;
            }
            int[] direction = new int[1];
            float accelerationG = vehicleStateSource.estimateAcceleration(6, direction, 0.0F);
            boolean strongEnough;
            if (accelerationG > 0.0F) {
              strongEnough = accelerationG >= thresholds[4] * 0.22361112F;
            } else {
              strongEnough = this.sensorFlag;
            }
            if (summaryValid && stable && strongEnough) {
              this.sendHarshAccelerationEvent(location, false,
                      analysisOut[5], analysisOut[29],
                      (int) Math.abs(accelerationG * 1000.0F), direction[0]);
              harshAccelCount = 0;
            }
          }
          prevHarshAccel = harshAccelFlags[0];

          corneringCount++;
          // Unlike braking and acceleration, the counter resets whenever this block runs, even if
          // no event is sent.
          if (corneringFlags[0] && processedSamples > 500L && cornering
                  && prevCornering != corneringFlags[0] && corneringCount > 100) {
            SensorFusion.setDefaultRange(speedSummary);
            boolean summaryValid = speedSummary[1] > 80.0F && speedSummary[0] == 0.0F;
            float speed = vehicleStateSource.getMaxRecentSpeed();
            boolean stable;
            if (speed < 2.777778F && speed >= 0.0F) {
              stable = sensorSource.hasStableSamples(9);
            } else {
              stable = true;
            }
            int[] direction = new int[1];
            float accelerationG = vehicleStateSource.estimateAcceleration(6, direction, 0.0F);
            boolean moving;
            if (accelerationG > 0.0F) {
              moving = true;
            } else {
              moving = this.sensorFlag;
            }
            if (summaryValid && stable && moving) {
              // Example: analysisOut[5] = 0.5 gives a lateral value of 1120.
              int lateral = (int) Math.abs(analysisOut[5] * 2.24F * 1000.0F);
              int corneringSpeed = (int) (analysisOut[29] * -1.0F * 2.24F);
              this.tripRecorder.sendSensorEvent("Cornering", location, lateral,
                      corneringSpeed, (int) Math.abs(accelerationG * 1000.0F),
                      direction[0],
                      this.adasParameters.getCorneringViolationConfig().getThreshold());
            }
            corneringCount = 0;
          }
          prevCornering = corneringFlags[0];

          anomalyCount++;
          // Anomalies need 1000 samples and more than 2500 frames since the last check, three
          // stable samples, and an estimate of at least 1.0 or the fallback flag.
          if (anomalyFlags[0] && processedSamples > 1000L && anomaly
                  && prevAnomaly != anomalyFlags[0] && anomalyCount > 2500) {
            SensorFusion.setDefaultRange(speedSummary);
            boolean stable = sensorSource.hasStableSamples(3);
            int[] direction = new int[1];
            float accelerationG = vehicleStateSource.estimateAcceleration(6, direction, 0.0F);
            boolean strongEnough;
            if (accelerationG > 0.0F) {
              strongEnough = accelerationG >= 1.0F;
            } else {
              strongEnough = this.sensorFlag;
            }
            new StringBuilder("sensorSignalProcessing - Anomaly: true:")
                    .append(stable).append(":").append(strongEnough)
                    .append(":").append(accelerationG).append(":")
                    .append(analysisOut[17]).append(":")
                    .append(analysisOut[29]);
            if (stable && strongEnough) {
              int anomalyValue = (int) (analysisOut[17] * -1.0F);
              int anomalySpeed = (int) (analysisOut[29] * -1.0F * 2.24F);
              this.tripRecorder.sendSensorEvent("Anomaly", location, anomalyValue,
                      anomalySpeed, (int) Math.abs(accelerationG * 1000.0F),
                      direction[0], 1.0F);
            }
            anomalyCount = 0;
          }
          prevAnomaly = anomalyFlags[0];

          // Idling has no edge or cooldown check, so an event is sent on every frame the flag is
          // set.
          if (idlingFlags[0]) {
            int idlingSpeed = (int) (analysisOut[29] * -1.0F * 2.24F);
            this.tripRecorder.sendSensorEvent("Idling", location, 0, idlingSpeed,
                    0, 0, 0.0F);
          }
        } catch (InterruptedException e) {
          // On interrupt the processor is destroyed, and the loop then ends if running is false.
          this.destroyProcess(this.processHandle);
          processDestroyed = true;
        }
      }

      // Covers the exit where running was cleared without an interrupt reaching the loop.
      if (!processDestroyed) {
        this.destroyProcess(this.processHandle);
      }
    }
  }

  private static float bufAt(float[] values, int index) {
    return values[index];
  }

  /**
   * Mounting status is sent from the calling thread first; the interrupt then wakes any sleep or
   * dequeue so the loop sees running false.
   */
  final void shutdown() {
    this.tripRecorder.sendMountingStatusEvent(this.mountingStatus);
    this.running = false;
    this.eventListener = null;
    this.interrupt();
  }

  /**
   * Drains the queue before releasing the native processor; an interrupt during draining is
   * printed and draining continues until the queue is empty.
   */
  private void destroyProcess(long[] handle) {
    float[] drainSample = new float[9];
    long[] drainTimes = new long[1];

    // drain pending samples before releasing the native processor
    while (this.sensorQueue.size() > 0) {
      try {
        this.sensorQueue.dequeueSample(drainSample, drainTimes);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }

    if (this.initialized) {
      NativeLMLibFunc.destroyProcessSensor(handle);
      this.initialized = false;
    }

  }

  /**
   * Sends at most one event per 10 s; if the clock went backwards the timestamp is rebased and
   * nothing is sent on this call. Example: last 0, now 25000 gives 25 seconds, so the event is
   * sent.
   */
  private void sendHarshBrakingEvent(LMLocation location, boolean fromLocation, float acceleration, float speedValue, int magnitude, int direction) {
    long now = SystemUtil.getAdjustedTime();
    int secondsSinceLast = (int)((now - this.lastHardBrakingTime) / 1000L);
    if (secondsSinceLast < 0) {
      this.lastHardBrakingTime = now;
    }

    if (secondsSinceLast >= 10) {
      // Example: acceleration 0.5 gives |1000 * 0.5 * 2.24| = 1120.
      int scaledAcceleration = (int)Math.abs(1000.0F * acceleration * 2.24F);
      this.adasParameters.getHardBrakingViolationConfig();
      int scaledSpeed = (int)(-1.0F * speedValue * 2.24F);
      this.tripRecorder.sendSensorEvent("Harsh-Braking", location, fromLocation, scaledAcceleration, scaledSpeed, magnitude, direction,
              this.adasParameters.getHardBrakingViolationConfig().getThreshold());
      this.lastHardBrakingTime = now;
    }
  }

  /**
   * Same cooldown and scaling as the braking method, using the acceleration timestamp and
   * threshold.
   */
  private void sendHarshAccelerationEvent(LMLocation location, boolean fromLocation, float acceleration, float speedValue, int magnitude, int direction) {
    long now = SystemUtil.getAdjustedTime();
    int secondsSinceLast = (int)((now - this.lastHardAccelerationTime) / 1000L);
    if (secondsSinceLast < 0) {
      this.lastHardAccelerationTime = now;
    }

    if (secondsSinceLast >= 10) {
      int scaledAcceleration = (int)Math.abs(1000.0F * acceleration * 2.24F);
      int scaledSpeed = (int)(-1.0F * speedValue * 2.24F);
      this.tripRecorder.sendSensorEvent("Harsh-Acceleration", location, fromLocation, scaledAcceleration, scaledSpeed, magnitude, direction,
              this.adasParameters.getHarshAccelerationViolationConfig().getThreshold());
      this.lastHardAccelerationTime = now;
    }
  }

  final void setSensorFlag(boolean sensorFlag) {
    this.sensorFlag = sensorFlag;
  }

  protected final void onDestroy() {
  }
}
