/*
 * Decides, for each detected speed sign, whether to schedule a delayed speeding check, then
 * compares the vehicle's speed against the sign plus a configured allowance. markForViolationCheck
 * filters the sign for school zones, the minimum posted speed, a nearby drop to 40 after a faster
 * sign, and duplicates. It then either hands the sign to startCheckingForViolation, which posts
 * runScheduledCheck on AdasEngine, or posts resetCheckState to lift the filter later. When the
 * task fires, checkForViolation reads the location, sends a violation event with an image or
 * discards the image, and clears the check flags. resetCheckState carries each sign's position and
 * posted speed into the next sign's distance test.
 */
package dalladex.lib;

import android.content.Context;

final class SpeedSignViolationCheck {
  /** 0 ignored, 1 check started or updated, 2 pending check cancelled. */
  @interface ViolationCheckState {}

  /**
   * Gates every AppLogger call in this class; being static, it is shared by all instances.
   */
  private static boolean logEnabled = true;
  private final TripDataRecorder tripRecorder;
  private final LocationTracker locationProvider;
  /**
   * True from scheduling a check until clearCheckState runs; markForViolationCheck uses it to
   * ignore repeat signs of the same kind.
   */
  private boolean checkActive;
  private int postedSpeed;
  private int detectionCount;
  /**
   * Holds the caller's isSchoolZone flag and is passed to the violation event; laneFlag likewise
   * holds laneSpeedWarning.
   */
  private boolean directionFlag;
  private boolean laneFlag;
  private float speedAllowance; // miles/hour
  private final float speedAllowanceKph;
  private Runnable checkTask;
  /**
   * Set by stop; once it is true, a check that still runs only discards its image.
   */
  private volatile boolean stopRequested;
  private final Context context;
  /**
   * Candidate kinds for the current check: primary for lane speed warnings, secondary otherwise;
   * checkForViolation folds them into bits 1 and 2 of checkType.
   */
  private boolean primaryCandidate = false;
  private boolean secondaryCandidate = false;
  /**
   * Only the value 1 enables the GSZ distance test in markForViolationCheck.
   */
  int zoneMode = 1;
  /**
   * True while a reset or a check task is posted, so the disabled branch posts at most one reset.
   */
  private boolean retryScheduled = false;
  /**
   * -10000 means there is no previous sign yet; resetCheckState copies the current sign's position
   * here.
   */
  private double lastLatitude = -10000, lastLongitude = -10000;
  private double latitude = -10000, longitude = -10000;
  /**
   * lastPostedSpeed starts at -1, so the GSZ test stays false until a first sign has been rolled
   * over.
   */
  private int lastPostedSpeed = -1, currentPostedSpeed = -1;
  /**
   * Once set, later signs skip the filter and go straight to the disabled branch until
   * resetCheckState clears it.
   */
  private boolean violationCheckDisabled = false;

  SpeedSignViolationCheck(LocationTracker locationProvider, TripDataRecorder recorder, Context context) {
    this.locationProvider = locationProvider;
    tripRecorder = recorder;
    this.context = context;
    speedAllowance = tripRecorder.getADASParamaters().getSpeedingViolationConfig().getSpeedAllowance();
    // Fixed at construction by multiplying the mph allowance by 1.61; for example, 5 mph becomes
    // 8.05.
    speedAllowanceKph =  speedAllowance * 1.61f;
  }

  /**
   * Returns 0 when the sign is ignored or filtered, 1 when a check is started or updated, and 2
   * when a conflicting sign cancels the pending check. posted_speed drives the filters, while
   * speedLimitValue is the value that is actually checked.
   */
  @ViolationCheckState
  final synchronized int markForViolationCheck(int posted_speed, int speedLimitValue,
      boolean isSchoolZone, boolean laneSpeedWarning, int speedSignCount,
      boolean isDuplicateOrConflicting, LMLocation location) {
    boolean same = (laneSpeedWarning && primaryCandidate) || (!laneSpeedWarning && secondaryCandidate);
    // A sign of the same kind (lane or non-lane) as an active check is ignored; otherwise its kind
    // is marked as a candidate before filtering.
    if (!(checkActive && same)) {
      if (laneSpeedWarning) {
        primaryCandidate = true;
      } else {
        secondaryCandidate = true;
      }
      if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "markForViolationCheck",
          "startCheckingForViolation: " + posted_speed + ", " + speedLimitValue + ", "
              + isSchoolZone + ", " + laneSpeedWarning + ", " + speedSignCount + ", "
              + isDuplicateOrConflicting + ", " + violationCheckDisabled + ", "
              + retryScheduled);
      if (!violationCheckDisabled) {
        boolean isDisableSchoolZoneSpeedSign =  (isSchoolZone &&
            tripRecorder.getADASParamaters().getSpeedingViolationConfig().isIgnoreSchoolZoneSpeeding());
        // True when the sign is at or below the configured minimum, so such low limits are not
        // checked.
        boolean isMinimumPostedSpeedEnforced = posted_speed <= tripRecorder.getADASParamaters().
            getSpeedingViolationConfig().getMinimumPostedSpeedEnforced();
        latitude = location.latitude;
        longitude = location.longitude;
        currentPostedSpeed = posted_speed;
        boolean isSwitchingGSZ = false;
        // Flags a drop to 40 within 1 km of a previous sign of 60 or more while moving faster than
        // 24 m/s.
        if (zoneMode == 1 && currentPostedSpeed == 40 && location.speed > 24 &&
            lastPostedSpeed >= 60) {
          // equirectangular approximation of the distance in km to the previous sign
          double dx = (longitude - lastLongitude) * Math.cos(Math.toRadians((latitude + lastLatitude) / 2.0));
          double dy = latitude - lastLatitude;
          // The degree distance is turned into radians and multiplied by the Earth radius in km;
          // for example, 0.008 degrees of latitude gives about 0.89 km, which trips the flag.
          if (Math.sqrt(dx * dx + dy * dy) * 0.017453292519943295 * 6371.0 <= 1.0) {
            isSwitchingGSZ = true;
          }
        }
        if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "disableViolationCheck",
            "disableViolationCheck: " + isDisableSchoolZoneSpeedSign + ", "
                + isMinimumPostedSpeedEnforced + ", " + isSwitchingGSZ + ", " + latitude
                + ", " + longitude + ", " + currentPostedSpeed + ", "
                + lastLatitude + ", " + lastLongitude + ", " + lastPostedSpeed);

        violationCheckDisabled =
            (isDisableSchoolZoneSpeedSign || isMinimumPostedSpeedEnforced || isSwitchingGSZ
                || isDuplicateOrConflicting);
      }
      if (!violationCheckDisabled) {
        return startCheckingForViolation(
            speedLimitValue,
            isSchoolZone,
            laneSpeedWarning,
                                         speedSignCount,
            isDuplicateOrConflicting) ? 2 : 1;
      } else {
        // Candidates are cleared only when no check is pending, so a filtered sign never drops the
        // kind of an active check.
        if (!checkActive) {
          primaryCandidate = false;
          secondaryCandidate = false;
        }
        if (!retryScheduled) {
          if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "markForViolationCheck",
              "startCheckingForViolation: " + "disableSpeedSignViolation is false" + " "
                  + speedLimitValue + ", " + isSchoolZone + ", " + laneSpeedWarning + ", "
                  + speedSignCount + ", " + isDuplicateOrConflicting + ", "
                  + violationCheckDisabled + ", " + retryScheduled);
          // After the same delay a check uses, clears the disabled flag and records this sign as
          // the previous one.
          AdasEngine.postDelayed(this::resetCheckState, 6500);
          retryScheduled = true;
        }
      }
    }
    return 0;
  }

  /**
   * Receives speedLimitValue as posted_speed and returns true only when a conflicting sign
   * cancelled the active check.
   */
  private synchronized boolean startCheckingForViolation(int posted_speed,
                                                         boolean isSchoolZone, boolean laneSpeedWarning,
      int speedSignCount, boolean isDuplicateOrConflicting) {
    if (!checkActive) {
      postedSpeed = posted_speed;
      directionFlag = isSchoolZone;
      laneFlag = laneSpeedWarning;
      detectionCount = speedSignCount;
      // Captures the values the delayed check will use; setting retryScheduled stops the disabled
      // branch from posting a separate reset while this check is pending.
      checkTask = this::runScheduledCheck;
      if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "startCheckingForViolation",
          "startCheckingForViolation: " + "checkForViolationRunnable" + " "
              + posted_speed + ", " + isSchoolZone + ", " + laneSpeedWarning + ", "
              + speedSignCount + ", " + isDuplicateOrConflicting + ", "
              + violationCheckDisabled + ", " + retryScheduled);
      AdasEngine.postDelayed(checkTask, 6500);
      checkActive = true;
      retryScheduled = true;
    } else {
      // A pending check from a lane warning seen on more than one sign is kept against weaker
      // signs.
      boolean isPriority = laneFlag && detectionCount > 1;
      // A lane warning with more than one detection replaces the pending values without restarting
      // the timer.
      if (laneSpeedWarning && speedSignCount > 1) {
        postedSpeed = posted_speed;
        directionFlag = isSchoolZone;
        laneFlag = laneSpeedWarning;
        detectionCount = speedSignCount;
      } else if (!isPriority) {
        // Values within 1 of the pending one are tolerated: a pending 50 accepts 49, 50 or 51, but
        // 60 cancels the check.
        if (postedSpeed != posted_speed && postedSpeed != (posted_speed - 1) && postedSpeed != (posted_speed + 1)) {
          if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "startCheckingForViolation",
              "startCheckingForViolation: " + "SpeedSignDetectionConflict" + " "
                  + posted_speed + ", " + postedSpeed + ", " + isSchoolZone + ", "
                  + laneSpeedWarning + ", " + speedSignCount + ", "
                  + isDuplicateOrConflicting + ", " + violationCheckDisabled + ", "
                  + retryScheduled);
          tripRecorder.recordEvent("SpeedSignDetectionConflict");
          // Cancels the posted task and clears the flags so the next sign starts a fresh check.
          this.resetCheckState();
          AdasEngine.removeCallbacks(checkTask);
          clearCheckState();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Posted as checkTask; an InterruptedException from waiting for a location is printed and
   * swallowed.
   */
  private void runScheduledCheck() {
    try {
      checkForViolation();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs both at the end of the disabled delay and at the start of a check: it clears the filter
   * and moves this sign's position and posted speed into the last* fields for the next GSZ test.
   */
  private synchronized void resetCheckState() {
    if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "settingBeforeRemoveViolCallback",
        "settingBeforeRemoveViolCallback: " + postedSpeed + ", "
            + violationCheckDisabled + ", " + retryScheduled);
    violationCheckDisabled = false;
    lastLatitude = latitude;
    lastLongitude = longitude;
    lastPostedSpeed = currentPostedSpeed;
    retryScheduled = false;
  }

  final synchronized boolean isChecking() {
    return checkActive;
  }

  /**
   * Blocks on the tracker; if no location comes back, it builds one holding only the current
   * speed, and returns null when that speed is negative.
   */
  private LMLocation getCurrentLocation() {
    LMLocation location = null;
    try {
      location = locationProvider.waitForLocation(new LMLocation());
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    if (location == null) {
      float speed = locationProvider.getCurrentSpeed();
      if (speed >= 0) {
        location = new LMLocation();
        location.speed = speed;
      }
    }
    return location;
  }

  private synchronized void checkForViolation() throws InterruptedException {
    // Read before resetCheckState clears it, so a check whose filter tripped after scheduling is
    // discarded.
    boolean isDisabled = violationCheckDisabled;
    resetCheckState();
    if (!stopRequested) {
      // Bit 1 marks a lane-warning candidate and bit 2 the other kind; both together give 3.
      int checkType = 0x0;
      if (primaryCandidate) {
        checkType = checkType | 0x1;
      }
      if (secondaryCandidate) {
        checkType = checkType | 0x2;
      }
      LMLocation location = this.getCurrentLocation();
      new StringBuilder("checkForViolation: location=").append(location);
      if (logEnabled) AppLogger.getInstance(context).logToFile("SpeedSignViol", "checkForViolation",
          "checkForViolation: " + postedSpeed + ", " + violationCheckDisabled + ", "
              + isDisabled + ", " + retryScheduled + ", " + (location == null) + ", " + checkType);
      if (isDisabled || location == null) {
        tripRecorder.captureImageForDetectedSpeedSign(false);
        clearCheckState();
        return;
      }
      // Converts m/s to km/h. Example: posted 50 with a 5 mph allowance gives ul = 50 + 8.05 + 1 =
      // 59.05; at 17 m/s, el is 61.2, so a violation with overspeed 11.2 is sent.
      float el = location.speed * 3.6f;
      float ul = (postedSpeed + speedAllowanceKph) + 1;
      if (el > ul) {
        String imageFileName = tripRecorder.captureImageForDetectedSpeedSign(true);
        float overspeed = (el - postedSpeed);
        int finalPostedSpeed = postedSpeed;
        // With the metrics preference at 1 (the default here), the posted value is divided by 1.61
        // and rounded before sending; for example, 80 becomes 50.
        if (PrefsStore.getInt(context, "metrics", 1) == 1) {
          finalPostedSpeed = Math.round(postedSpeed / 1.61f);
        }
        // overspeed is sent both as computed and scaled by 0.622.
        tripRecorder.sendSpeedSignViolationEvent(location, finalPostedSpeed, ul,
            postedSpeed, overspeed * 0.622f, el, laneFlag, directionFlag, speedAllowance,
            detectionCount, overspeed, checkType, imageFileName);
      } else {
        tripRecorder.captureImageForDetectedSpeedSign(false);
      }
    } else {
      tripRecorder.captureImageForDetectedSpeedSign(false);
    }
    clearCheckState();
  }

  /**
   * Not synchronized itself; it is called only from synchronized methods.
   */
  private void clearCheckState() {
    checkActive = false;
    primaryCandidate = false;
    secondaryCandidate = false;
    checkTask = null;
  }

  /**
   * Sets stopRequested first so that a check already running only discards its image, then removes
   * the pending task and discards any captured image.
   */
  final synchronized void stop() {
    stopRequested = true;
    resetCheckState();
    AdasEngine.removeCallbacks(checkTask);
    tripRecorder.captureImageForDetectedSpeedSign(false);
  }
}
