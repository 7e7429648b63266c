/*
 * Checks each location fix against the configured upper speed limit and, no more than once per 120
 * s, posts a SpeedLimitCrossed event to the engine thread. checkSpeed does the unit conversion and
 * rate limit on the caller's thread and records the violation time before the event is built.
 * sendViolation then fills in the event, attaches still images or a video depending on the config,
 * and records it. Config, duty type and trip parameters are read once, at construction, from the
 * trip data recorder.
 */
package dalladex.lib;

import android.content.Context;

final class UpperSpeedLimitChecker {

    private Context context;

    private ViolationConfiguration.UpperSpeedLimit upperSpeedLimitConfig;

    private TripDataRecorder tripDataRecorder;

    private String dutyTypeString;

    /**
     * Timestamp in ms of the last posted violation; starts at 0.
     */
    private long lastViolationTime;

    private TripStartParameters tripStartParameters;

    /**
     * Config is read only here, so later config changes are not seen by this instance.
     */
    UpperSpeedLimitChecker(SdkInstance sdkInstance, TripDataRecorder dr) {
        this.context = sdkInstance.getContext();
        this.tripDataRecorder = dr;
        this.dutyTypeString = this.tripDataRecorder.getADASParamaters().getVehicleDutyTypeString();
        this.tripStartParameters = this.tripDataRecorder.getTripStartParameters();
        this.upperSpeedLimitConfig = this.tripDataRecorder.getADASParamaters().getUpperSpeedLimitViolationConfig();
    }

    final void checkSpeed(final LMLocation lmLocation) {
        float speedMPerS = lmLocation.speed;
        long speedTimeMs = lmLocation.timestamp;
        // lastViolationTime shall be in millis
        int timeDiffSec = (int) ((speedTimeMs - lastViolationTime) / 1000);

        if (timeDiffSec > 120) {
            //converting from m/s to kmph
            int currSpeedOffByHalf = (int) (speedMPerS * 3.6f + 0.5f);
            int upperUpperSpeedLimitKmph = upperSpeedLimitConfig.getSpeedLimit();
            // Example: a limit of 65 gives 104.65 + 0.5, so 105 km/h; 31 m/s is 111.6 + 0.5, so
            // 112 km/h.
            int thresholdKmph = (int) (upperUpperSpeedLimitKmph * 1.61f + 0.5f);

            // 2 km/h of margin: with 105 the violation needs 108 or more, so 112 counts and is 7
            // km/h over.
            if (currSpeedOffByHalf > (thresholdKmph + 2)) {
                int exceededSpeedInUserPrefFormat;
                int modeInt = PrefsStore.getInt(context, "metrics", 1);
                // With the metrics pref at 1, also the default, the threshold goes back through
                // 1.61: round(105 / 1.61) = 65.
                if (modeInt == 1) {
                    exceededSpeedInUserPrefFormat = Math.round(thresholdKmph / 1.61f);
                } else {
                    exceededSpeedInUserPrefFormat = thresholdKmph;
                }
                // 7 km/h over gives 7 * 0.622 = 4.354 mph, which is also used as severity.
                float exceededSpeedInMph = (currSpeedOffByHalf - thresholdKmph) * 0.622f;
                float exceededSpeedInKMph = currSpeedOffByHalf - thresholdKmph;
                int finalExceededSpeedInUserPrefFormat = exceededSpeedInUserPrefFormat;
                //final variable for lambda
                int finalCurrSpeedOffByHalf = currSpeedOffByHalf;
                // The event is built later on the engine thread, while lastViolationTime is set
                // right away, so the 120 s wait starts even if recording fails.
                AdasEngine.post(() -> sendViolation(
                        lmLocation,
                        finalExceededSpeedInUserPrefFormat,
                        upperUpperSpeedLimitKmph,
                        exceededSpeedInMph,
                        finalCurrSpeedOffByHalf,
                        exceededSpeedInKMph));
                lastViolationTime = speedTimeMs;
            }
        }
    }

    private void sendViolation(
            LMLocation lmLocation,
            int exceededSpeedInUserPrefFormat,
            int upperUpperSpeedLimitKmph,
            float exceededSpeedInMph,
            int currSpeedOffByHalf,
            float exceededSpeedInKMph){
        try {
            Event.EventBuilder eventBuilder = tripDataRecorder.getNextTripEventBuilder("SpeedLimitCrossed").makePublic(Callback.SpeedLimitCrossedEvent.class)
                    .setLocation(lmLocation)
                    .addAttribute("upperSpeedLimit", exceededSpeedInUserPrefFormat)
                    .addAttribute("violationThreshold", (float) upperUpperSpeedLimitKmph)
                    .addAttribute("exceededSpeedInMPH", exceededSpeedInMph)
                    .addAttribute("exceededSpeedInKMPH", exceededSpeedInKMph)
                    .addAttribute("severity", exceededSpeedInMph)
                    .addAttribute("vehicleDutyType", dutyTypeString)
                    .addAttribute("metrics", PrefsStore.getSpeedUnit(context))
                    .addAttribute("sign", PrefsStore.getRegionName(context))
                    .addAttribute("recentSpeed", currSpeedOffByHalf);
            // Priority follows the force-push setting from the ADAS parameters.
            eventBuilder.setPriority(this.tripDataRecorder.getADASParamaters().getForcePushViolationsToCloud());

            //To update info about threshold
            final String infoTxt = "max-speed:".concat(String.valueOf(exceededSpeedInUserPrefFormat));
            if(upperSpeedLimitConfig.isCaptureImageInsteadOfVideo()) {
                    //getting the source name as per the configuration
                    String sourceName = SystemUtil.resolveLabel(upperSpeedLimitConfig.getMediaType(),
                            tripDataRecorder.getNumberOfSources());
                    // "separate" asks for two images: the road frame at index 0 with the
                    // configured picture-in-picture label, then the driver frame at index 1.
                    boolean isCameraPipRequired = sourceName.equals("separate");

                    //if both the image is required disregard the passed source and add road
                    if (isCameraPipRequired) {
                        sourceName = "road";
                    }

                    //getting framebuffer as per the configuration
                    CameraPlayer.GetFrameResult getFrameResult = tripDataRecorder.getCurrentFrame(sourceName, "road");
                    // A missing frame is logged and the event goes on without that image.
                    if (getFrameResult != null) {
                        // adding to the event
                        tripDataRecorder.addImage(eventBuilder, "upper_speed_limit_violation", getFrameResult.frameBytes, getFrameResult.frameInfo, sourceName, SystemUtil.resolveLabelAlt(upperSpeedLimitConfig.getPictureInPictureType(), tripDataRecorder.getNumberOfSources()), 0, infoTxt);
                    } else {
                        AppLogger.getInstance(context).logToFile("UpperSpeedLimitChecker",
                                "sendUpperSpeedLimitViolationEvent",
                                "not writing the image in event as getFrameResult is null: ");
                    }

                    //add driver if both needs to be added
                    if (isCameraPipRequired) {
                        getFrameResult = tripDataRecorder.getCurrentFrame("driver", "road");
                        if (getFrameResult != null) {
                            // adding to the event
                            tripDataRecorder.addImage(eventBuilder, "upper_speed_limit_violation", getFrameResult.frameBytes, getFrameResult.frameInfo, "driver", "road", 1, infoTxt);
                        } else {
                            AppLogger.getInstance(context).logToFile("UpperSpeedLimitChecker",
                                    "sendUpperSpeedLimitViolationEvent",
                                    "not writing the secondary image in event as getFrameResult is null");
                        }
                    }
            }else {
                //Check if the video capture is enabled for EDVR
                boolean allowRecordingForEDVR = tripStartParameters.isEnableEDVR() && upperSpeedLimitConfig.getEnableForEDVR();
                //Check the violation media flag
                boolean isCapturingImageForViolationEvent = upperSpeedLimitConfig.getViolationMediaFlag();

                boolean shouldAddVideo = false;
                // Video needs media capture enabled for the trip and either the violation media
                // flag or EDVR enabled both for the trip and for this violation.
                if (tripStartParameters.isMediaCaptureEnabled() && (isCapturingImageForViolationEvent || allowRecordingForEDVR)) {
                    shouldAddVideo  = true;
                }
                if (shouldAddVideo) {
                    tripDataRecorder.addEventVideo(eventBuilder, "upper_speed_limit_violation", upperSpeedLimitConfig, infoTxt);
                }
            }
            tripDataRecorder.recordEvent(eventBuilder);
        } catch(InterruptedException e) {
            // On interrupt the event is not recorded and only a log entry is written.
            e.printStackTrace();
            AppLogger.getInstance(context).logToFile("UpperSpeedLimitChecker",
                    "sendUpperSpeedLimitViolationEvent",
                    "interrupted, violation event not recorded");
        }
    }
}
