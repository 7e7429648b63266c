/*
 * Holds an asset's settings as plain fields: whether it is active, its asset and fleet ids, four
 * package lists, a camera type and a nested Configuration. Configuration keeps parallel fields per
 * event kind for durations, resolutions, video types, quality, enabling and media capture,
 * followed by calibration, locee tile, Wi-Fi, display and notification LED settings. Nothing here
 * fills the fields except the initializers, so an unset int is 0, an unset boolean false and an
 * unset list or object null, and the only logic is isRightHandDrive.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import java.util.List;

class AssetConfiguration {
    boolean active;
    String assetId;
    String fleetId;
    /**
     * packages plus three named variants; all four lists are null until assigned.
     */
    List<String> packages;
    List<String> standardPackages;
    List<String> plusPackages;
    List<String> standardPlusPackages;
    String cameraType;

    /**
     * Pairs a network name with the password string kept for it; Configuration holds a nullable
     * list of these.
     */
    static class WifiCredentials {
        String ssid;
        String passwordEncrypted;
    }

    static class Configuration {
        /**
         * Pre and post durations exist per event kind, all starting at 0; the custom-events pair
         * is declared further down.
         */
        int postEventVideoDurationHardBraking;
        int postEventVideoDurationHarshAcceleration;
        int postEventVideoDurationCornering;
        int postEventVideoDurationSpeeding;
        int postEventVideoDurationMaxSpeed;
        int postEventVideoDurationTailgating;
        int postEventVideoDurationLaneDrift;
        int postEventVideoDurationLaneDeparture;
        int postEventVideoDurationStopSign;
        int postEventVideoDurationAnomaly;
        int postEventVideoDurationDistractedDriving;
        int preEventVideoDurationHardBraking;
        int preEventVideoDurationHarshAcceleration;
        int preEventVideoDurationCornering;
        int preEventVideoDurationSpeeding;
        int preEventVideoDurationMaxSpeed;
        int preEventVideoDurationTailgating;
        int preEventVideoDurationLaneDrift;
        int preEventVideoDurationLaneDeparture;
        int preEventVideoDurationStopSign;
        int preEventVideoDurationAnomaly;
        int preEventVideoDurationDistractedDriving;
        /**
         * Resolutions are width-by-height strings defaulting to 640x360; nothing in this class
         * parses them.
         */
        String eventVideoResolutionHardBraking = "640x360";
        String eventVideoResolutionHarshAcceleration = "640x360";
        String eventVideoResolutionCornering = "640x360";
        String eventVideoResolutionTailgating = "640x360";
        String eventVideoResolutionLaneDeparture = "640x360";
        String eventVideoResolutionLaneDrift = "640x360";
        String eventVideoResolutionSpeeding = "640x360";
        String eventVideoResolutionStopSignViolation = "640x360";
        String eventVideoResolutionAnomaly = "640x360";
        String eventVideoResolutionMaxSpeed = "640x360";
        String eventImageResolution = "640x360";
        /**
         * Only speeding and max speed have a media type field here, and their defaults differ:
         * speeding starts as video, max speed as none.
         */
        String eventMediaTypeSpeeding = "video";
        String eventMediaTypeMaxSpeed = "none";
        String eventVideoResolutionDistractedDriving = "640x360";
        boolean useLongExposureCapture;
        boolean useStaticEndpointForDVR;
        /**
         * The three thresholds are floats left at 0.0 until assigned.
         */
        float harshAccelerationThreshold;
        float hardBrakingThreshold;
        float corneringThreshold;
        /**
         * Every detection flag starts false, so a new Configuration has all event kinds disabled
         * until the flags are set.
         */
        boolean hardBrakingEnabled;
        boolean harshAccelerationEnabled;
        boolean corneringEnabled;
        boolean speedingEnabled;
        boolean maxSpeedEnabled;
        boolean tailgatingEnabled;
        boolean laneDriftEnabled;
        boolean laneDepartureEnabled;
        boolean stopSignEnabled;
        boolean anomalyEnabled;
        boolean distractedDrivingEnabled;
        boolean forcePushAllViolations;

        /**
         * EDVR flags, one per event kind plus custom events, also start false.
         */
        boolean hardBrakingEDVREnabled;
        boolean harshAccelerationEDVREnabled;
        boolean corneringEDVREnabled;
        boolean speedingEDVREnabled;
        boolean maxSpeedEDVREnabled;
        boolean tailgatingEDVREnabled;
        boolean stopSignEDVREnabled;
        boolean laneDriftEDVREnabled;
        boolean laneDepartureEDVREnabled;
        boolean distractedDrivingEDVREnabled;
        boolean anomalyEDVREnabled;
        boolean customEventsEDVREnabled;

        boolean usePreviousLaneCalibration;

        boolean ignoreSchoolZoneSpeedingViolations;
        int minimumPostedSpeedEnforced;
        int stopSignMaximumSpeed;
        int speedingAllowance;
        int speedUpperLimit;

        /**
         * Video type strings default to sideBySide for every event kind, including the
         * custom-event pair declared below.
         */
        String hardBrakingEventVideoType = "sideBySide";
        String harshAccelerationEventVideoType = "sideBySide";
        String corneringEventVideoType = "sideBySide";
        String speedingEventVideoType = "sideBySide";
        String maxSpeedEventVideoType = "sideBySide";
        String tailgatingEventVideoType = "sideBySide";
        String stopSignEventVideoType = "sideBySide";
        String laneDriftEventVideoType = "sideBySide";
        String laneDepartureEventVideoType = "sideBySide";
        String anomalyEventVideoType = "sideBySide";
        String distractedDrivingEventVideoType = "sideBySide";
        int tailgatingSensitivity;
        boolean driverPersistenceEnabled;

        /**
         * Starts at 60 rather than 0, unlike most ints here, so a missing value still leaves a
         * non-zero time.
         */
        int shutDownTimeAfterIgnitionOff = 60;

        /**
         * A new instance has no list here, so readers must check for null before iterating.
         */
        @Nullable
        List<String> audioAlertsEnabled;

        String eventVideoResolutionCustomEvents = "640x360";
        int preEventVideoDurationCustomEvents;
        int postEventVideoDurationCustomEvents;
        String customEventsEventVideoType = "sideBySide";
        String customEventImageVideoType = "sideBySide";
        boolean customEventImageEnabled;
        boolean customEventVideoEnabled;
        int edvrStorageDuration;
        /**
         * The locee values are doubles starting at 0.0; their suffixes name kilometres or degrees,
         * and nothing here checks their range.
         */
        double loceeMinTileWidthKm;
        double loceeTileBorderKm;
        double loceeQueryCacheHalfTileSizeKm;
        double loceeMaxBearingDiffDegrees;
        double loceeMaxOverlapForOldBoxDeletion;
        double loceeMaxMatchDistanceKm;
        double loceeAccuracyPaddingKm;
        double loceeTilePaddingKm;
        double loceeTileHalfSideLengthKm;

        /**
         * Quality ints mirror the resolution fields one for one, including image and custom
         * events, and start at 0.
         */
        int eventVideoQualityHardBraking;
        int eventVideoQualityHarshAcceleration;
        int eventVideoQualityCornering;
        int eventVideoQualityTailgating;
        int eventVideoQualityLaneDeparture;
        int eventVideoQualityLaneDrift;
        int eventVideoQualitySpeeding;
        int eventVideoQualityStopSignViolation;
        int eventVideoQualityAnomaly;
        int eventVideoQualityMaxSpeed;
        int eventImageQuality;
        int eventVideoQualityDistractedDriving;
        int eventVideoQualityCustomEvents;

        /**
         * useAccessPoints and the nullable accessPoints list are independent fields; true here
         * does not guarantee the list is present.
         */
        boolean useAccessPoints;
        @Nullable
        List<WifiCredentials> accessPoints;

        /**
         * Unlike the event flags, these two start true.
         */
        boolean enableDriverCamera = true;
        boolean enableMediaTextInscription = true;
        String mediaTextInscriptionDateFormat = "yyyy-MM-dd";
        String infraredLEDMode = "auto";
        String gpsLocationCaptureFrequency = "low";
        boolean enableCrowdsourcedSpeedsigns = true;
        String debugMediaDataTransfer = "medium";

        String defaultRoadSignsType = "US";
        String defaultRoadSignUnits = "mph";
        String defaultDriverSeatSide = "left";

        String defaultLanguageCode = "en-US";

        int deviceAudioVolume = 8;
        String driverIdSource = "wifiDirect";

        /**
         * LED settings come in blocks of five per situation: mode, color, pulse duration,
         * alternate color and alternate pulse duration, each block starting as pulse, red, 500,
         * black, 500. enableNotificationLED itself starts false.
         */
        boolean enableNotificationLED = false;
        String shutdownNotificationLEDMode = "pulse";
        String shutdownNotificationLEDColor = "red";
        int shutdownNotificationLEDPulseDuration = 500;
        String shutdownNotificationLEDAltColor = "black";
        int shutdownNotificationLEDAltPulseDuration = 500;
        String noPowerSupplyNotificationLEDMode = "pulse";
        String noPowerSupplyNotificationLEDColor = "red";
        int noPowerSupplyNotificationLEDPulseDuration = 500;
        String noPowerSupplyNotificationLEDAltColor = "black";
        int noPowerSupplyNotificationLEDAltPulseDuration = 500;
        String ignitionOffNotificationLEDMode = "pulse";
        String ignitionOffNotificationLEDColor = "red";
        int ignitionOffNotificationLEDPulseDuration = 500;
        String ignitionOffNotificationLEDAltColor = "black";
        int ignitionOffNotificationLEDAltPulseDuration = 500;
        String companionConnectionNotificationLEDMode = "pulse";
        String companionConnectionNotificationLEDColor = "red";
        int companionConnectionNotificationLEDPulseDuration = 500;
        String companionConnectionNotificationLEDAltColor = "black";
        int companionConnectionNotificationLEDAltPulseDuration = 500;
        String tripMonitoringNotificationLEDMode = "pulse";
        String tripMonitoringNotificationLEDColor = "red";
        int tripMonitoringNotificationLEDPulseDuration = 500;
        String tripMonitoringNotificationLEDAltColor = "black";
        int tripMonitoringNotificationLEDAltPulseDuration = 500;
        String unassignedTripsWarningNotificationLEDMode = "pulse";
        String unassignedTripsWarningNotificationLEDColor = "red";
        int unassignedTripsWarningNotificationLEDPulseDuration = 500;
        String unassignedTripsWarningNotificationLEDAltColor = "black";
        int unassignedTripsWarningNotificationLEDAltPulseDuration = 500;

        String idleNotificationLEDMode = "pulse";
        String idleNotificationLEDColor = "red";
        int idleNotificationLEDPulseDuration = 500;
        String idleNotificationLEDAltColor = "black";
        int idleNotificationLEDAltPulseDuration = 500;

        /**
         * Capture flags per event kind all start false, as does the single warning-image flag
         * after them.
         */
        boolean captureMediaOnEventHardBraking;
        boolean captureMediaOnEventHarshAcceleration;
        boolean captureMediaOnEventCornering;
        boolean captureMediaOnEventTailgating;
        boolean captureMediaOnEventLaneDeparture;
        boolean captureMediaOnEventLaneDrift;
        boolean captureMediaOnEventSpeeding;
        boolean captureMediaOnEventStopSignViolation;
        boolean captureMediaOnEventMaxSpeed;
        boolean captureMediaOnEventAnomaly;
        boolean captureMediaOnEventDistractedDriving;

        boolean captureImageOnWarningTailgating;

        /**
         * Compares with the constant first, so a null defaultDriverSeatSide returns false instead
         * of throwing; the match is case-sensitive, so Right also returns false, as does the
         * default left.
         */
        boolean isRightHandDrive() {
            return "right".equals(defaultDriverSeatSide);
        }
    }

    /**
     * Null on a new instance until assigned, so code reaching settings through an
     * AssetConfiguration must expect it missing.
     */
    Configuration configuration;

}
