/*
 * Holds the spoken text for each smart-camera event as one AudioAlert per event, filled in by
 * Jackson. The no-argument creator builds an instance that carries every default from the field
 * initializers, and each JSON property found is then applied through its public setter, so an
 * event missing from the JSON keeps its default alert. An event starts either with a default
 * phrase or with null, meaning no alert object, and its getter returns whatever is held.
 * AudioAlert has no setters, so an alert is replaced as a whole rather than edited. The
 * overrideDefaults flag is only stored and read here.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

class SmartCameraAudioAlertConfiguration {
    /**
     * Starts false; this class only stores it through setOverrideDefaults and returns it through
     * isOverrideDefaults.
     */
    private boolean overrideDefaults = false;
    private AudioAlert onBoot = new AudioAlert("powered on");
    /**
     * Unlike most events, this one starts with no alert, so getOnShuttingDown returns null until a
     * setter or JSON assigns one; the same holds for the dummy-video, calibration-progress,
     * anomaly and idling fields.
     */
    private AudioAlert onShuttingDown = null;
    private AudioAlert onWifiConnected = new AudioAlert("connected to external hotspot");
    private AudioAlert onWifiDisconnected = new AudioAlert("disconnected from external hotspot");
    /**
     * This field and onTripEnded are the only defaults created with disableForAutomaticTrips set
     * to true; the rest use the one-argument constructor, which passes false.
     */
    private AudioAlert onTripStarted = new AudioAlert("Trip has Started",true);
    private AudioAlert onDummyVideoCaptured = null;
    private AudioAlert onTGCalibrationProgress = null;
    private AudioAlert onTGCalibrationDone = new AudioAlert("following distance monitoring starts");
    private AudioAlert onLaneDrift = new AudioAlert("Lane drift");
    private AudioAlert onLaneDeparture = new AudioAlert("Lane departure");
    private AudioAlert onTailGatingWarning = new AudioAlert("T G warning");
    private AudioAlert onTailGatingDetected = new AudioAlert("T G violation");
    private AudioAlert onStopSignDetected = new AudioAlert("stop sign");
    private AudioAlert onStopSignViolated = new AudioAlert("stop sign violated");
    /**
     * The text carries a literal $speed_sign_value token; nothing in this class replaces it, so
     * getTextToSpeak returns it unchanged.
     */
    private AudioAlert onSpeedSignDetected = new AudioAlert("speed sign $speed_sign_value");
    private AudioAlert onSpeedSignViolated = new AudioAlert("speed sign violated");
    private AudioAlert onCorneringDetected = new AudioAlert("cornering");
    private AudioAlert onHarshBrakingDetected = new AudioAlert("harsh braking");
    private AudioAlert onHarshAccelerationDetected = new AudioAlert("harsh acceleration");
    private AudioAlert onAnomalyDetected = null;
    private AudioAlert onIdlingDetected = null;
    private AudioAlert onExternalVideoCaptureStarted = new AudioAlert("capturing video");
    private AudioAlert onExternalImageRequestDone = new AudioAlert("capturing image");
    private AudioAlert onSpeedLimitCrossed = new AudioAlert("upper speed limit exceeded");
    private AudioAlert onTripEnded = new AudioAlert("trip has ended",true);

    /**
     * Jackson calls this creator first, and the field initializers have already run by then. A
     * property absent from the JSON therefore keeps its default, while a property given as JSON
     * null reaches its setter as null.
     */
    @JsonCreator
    public SmartCameraAudioAlertConfiguration() {
    }

    /**
     * Returns the alert as held, which is null for events that start without one or were set to
     * null; reading its text without a check throws NullPointerException for those events.
     */
    public AudioAlert getOnBoot() {
        return onBoot;
    }

    public AudioAlert getOnShuttingDown() {
        return onShuttingDown;
    }

    public AudioAlert getOnWifiConnected() {
        return onWifiConnected;
    }

    public AudioAlert getOnWifiDisconnected() {
        return onWifiDisconnected;
    }

    public AudioAlert getOnTripStarted() {
        return onTripStarted;
    }

    public AudioAlert getOnDummyVideoCaptured() {
        return onDummyVideoCaptured;
    }

    public AudioAlert getOnTGCalibrationProgress() {
        return onTGCalibrationProgress;
    }

    public AudioAlert getOnTGCalibrationDone() {
        return onTGCalibrationDone;
    }

    public AudioAlert getOnLaneDrift() {
        return onLaneDrift;
    }

    public AudioAlert getOnLaneDeparture() {
        return onLaneDeparture;
    }

    public AudioAlert getOnTailGatingWarning() {
        return onTailGatingWarning;
    }

    public AudioAlert getOnTailGatingDetected() {
        return onTailGatingDetected;
    }

    public AudioAlert getOnStopSignDetected() {
        return onStopSignDetected;
    }

    public AudioAlert getOnStopSignViolated() {
        return onStopSignViolated;
    }

    public AudioAlert getOnSpeedSignDetected() {
        return onSpeedSignDetected;
    }

    public AudioAlert getOnSpeedSignViolated() {
        return onSpeedSignViolated;
    }

    public AudioAlert getOnCorneringDetected() {
        return onCorneringDetected;
    }

    public AudioAlert getOnHarshBrakingDetected() {
        return onHarshBrakingDetected;
    }

    public AudioAlert getOnHarshAccelerationDetected() {
        return onHarshAccelerationDetected;
    }

    public AudioAlert getOnAnomalyDetected() {
        return onAnomalyDetected;
    }

    public AudioAlert getOnIdlingDetected() {
        return onIdlingDetected;
    }

    public AudioAlert getOnExternalVideoCaptureStarted() {
        return onExternalVideoCaptureStarted;
    }

    public AudioAlert getOnExternalImageRequestDone() {
        return onExternalImageRequestDone;
    }

    public AudioAlert getOnSpeedLimitCrossed() {
        return onSpeedLimitCrossed;
    }

    public AudioAlert getOnTripEnded() {
        return onTripEnded;
    }

    /**
     * Only stores the flag; no getter in this class consults it, so every alert getter returns the
     * same value whether the flag is true or false.
     */
    public void setOverrideDefaults(boolean overrideDefaults) {
        this.overrideDefaults = overrideDefaults;
    }

    public boolean isOverrideDefaults() {
        return overrideDefaults;
    }

    /**
     * No null check here: passing null, or JSON null, leaves the event with no alert object.
     */
    public void setOnBoot(AudioAlert onBoot) {
        this.onBoot = onBoot;
    }

    public void setOnShuttingDown(AudioAlert onShuttingDown) {
        this.onShuttingDown = onShuttingDown;
    }

    public void setOnWifiConnected(AudioAlert onWifiConnected) {
        this.onWifiConnected = onWifiConnected;
    }

    public void setOnWifiDisconnected(AudioAlert onWifiDisconnected) {
        this.onWifiDisconnected = onWifiDisconnected;
    }

    public void setOnTripStarted(AudioAlert onTripStarted) {
        this.onTripStarted = onTripStarted;
    }

    public void setOnDummyVideoCaptured(AudioAlert onDummyVideoCaptured) {
        this.onDummyVideoCaptured = onDummyVideoCaptured;
    }

    public void setOnTGCalibrationProgress(AudioAlert onTGCalibrationProgress) {
        this.onTGCalibrationProgress = onTGCalibrationProgress;
    }

    public void setOnTGCalibrationDone(AudioAlert onTGCalibrationDone) {
        this.onTGCalibrationDone = onTGCalibrationDone;
    }

    public void setOnLaneDrift(AudioAlert onLaneDrift) {
        this.onLaneDrift = onLaneDrift;
    }

    public void setOnLaneDeparture(AudioAlert onLaneDeparture) {
        this.onLaneDeparture = onLaneDeparture;
    }

    public void setOnTailGatingWarning(AudioAlert onTailGatingWarning) {
        this.onTailGatingWarning = onTailGatingWarning;
    }

    public void setOnTailGatingDetected(AudioAlert onTailGatingDetected) {
        this.onTailGatingDetected = onTailGatingDetected;
    }

    public void setOnStopSignDetected(AudioAlert onStopSignDetected) {
        this.onStopSignDetected = onStopSignDetected;
    }

    public void setOnStopSignViolated(AudioAlert onStopSignViolated) {
        this.onStopSignViolated = onStopSignViolated;
    }

    public void setOnSpeedSignDetected(AudioAlert onSpeedSignDetected) {
        this.onSpeedSignDetected = onSpeedSignDetected;
    }

    public void setOnSpeedSignViolated(AudioAlert onSpeedSignViolated) {
        this.onSpeedSignViolated = onSpeedSignViolated;
    }

    public void setOnCorneringDetected(AudioAlert onCorneringDetected) {
        this.onCorneringDetected = onCorneringDetected;
    }

    public void setOnHarshBrakingDetected(AudioAlert onHarshBrakingDetected) {
        this.onHarshBrakingDetected = onHarshBrakingDetected;
    }

    public void setOnHarshAccelerationDetected(AudioAlert onHarshAccelerationDetected) {
        this.onHarshAccelerationDetected = onHarshAccelerationDetected;
    }

    public void setOnAnomalyDetected(AudioAlert onAnomalyDetected) {
        this.onAnomalyDetected = onAnomalyDetected;
    }

    public void setOnIdlingDetected(AudioAlert onIdlingDetected) {
        this.onIdlingDetected = onIdlingDetected;
    }

    public void setOnExternalVideoCaptureStarted(AudioAlert onExternalVideoCaptureStarted) {
        this.onExternalVideoCaptureStarted = onExternalVideoCaptureStarted;
    }

    public void setOnExternalImageRequestDone(AudioAlert onExternalImageRequestDone) {
        this.onExternalImageRequestDone = onExternalImageRequestDone;
    }

    public void setOnSpeedLimitCrossed(AudioAlert onSpeedLimitCrossed) {
        this.onSpeedLimitCrossed = onSpeedLimitCrossed;
    }

    public void setOnTripEnded(AudioAlert onTripEnded) {
        this.onTripEnded = onTripEnded;
    }

    @Override
    public String toString() {
        // Prints each event's alert through AudioAlert.toString, and prints "null" for events that
        // have no alert.
        return "SmartCameraAudioAlertConfiguration{" +
                "onBoot=" + onBoot +
                ", onShuttingDown=" + onShuttingDown +
                ", onWifiConnected=" + onWifiConnected +
                ", onWifiDisconnected=" + onWifiDisconnected +
                ", onTripStarted=" + onTripStarted +
                ", onDummyVideoCaptured=" + onDummyVideoCaptured +
                ", onTGCalibrationProgress=" + onTGCalibrationProgress +
                ", onTGCalibrationDone=" + onTGCalibrationDone +
                ", onLaneDrift=" + onLaneDrift +
                ", onLaneDeparture=" + onLaneDeparture +
                ", onTailGatingWarning=" + onTailGatingWarning +
                ", onTailGatingDetected=" + onTailGatingDetected +
                ", onStopSignDetected=" + onStopSignDetected +
                ", onStopSignViolated=" + onStopSignViolated +
                ", onSpeedSignDetected=" + onSpeedSignDetected +
                ", onSpeedSignViolated=" + onSpeedSignViolated +
                ", onCorneringDetected=" + onCorneringDetected +
                ", onHarshBrakingDetected=" + onHarshBrakingDetected +
                ", onHarshAccelerationDetected=" + onHarshAccelerationDetected +
                ", onAnomalyDetected=" + onAnomalyDetected +
                ", onIdlingDetected=" + onIdlingDetected +
                ", onExternalVideoCaptureStarted=" + onExternalVideoCaptureStarted +
                ", onExternalImageRequestDone=" + onExternalImageRequestDone +
                ", onSpeedLimitCrossed=" + onSpeedLimitCrossed +
                ", onTripEnded=" + onTripEnded +
                '}';
    }


    /**
     * Pairs the text to speak for one event with a flag for automatic trips. Both fields are set
     * only in the constructors, so an instance never changes after it is built. The class is
     * declared static so Jackson can create it without an enclosing configuration instance.
     */
    static public class AudioAlert {
        /**
         * The Bean Validation constraints reject null, empty and whitespace-only text, but only
         * when a validator is run on the object; Jackson does not check them itself.
         */
        @JsonProperty(required = true)
        @NotBlank
        @NotNull
        private String textToSpeak;

        /**
         * False unless the two-argument constructor receives true; a JSON object that omits this
         * property yields false.
         */
        private boolean disableForAutomaticTrips;

        @JsonIgnore
        public AudioAlert(String textToSpeak) {
            this(textToSpeak,false);
        }

        /**
         * Jackson builds alerts through this constructor, matching the two JSON property names to
         * its parameters.
         */
        @JsonCreator
        public AudioAlert(@JsonProperty("textToSpeak") String textToSpeak,
                          @JsonProperty("disableForAutomaticTrips") boolean disableForAutomaticTrips) {
            SystemUtil.requireNonNull((Object) "textToSpeak cannot be null",textToSpeak);
            this.textToSpeak = textToSpeak;
            this.disableForAutomaticTrips = disableForAutomaticTrips;
        }

        public String getTextToSpeak() {
            return textToSpeak;
        }

        public boolean isDisableForAutomaticTrips() {
            return disableForAutomaticTrips;
        }

        @Override
        public String toString() {
            // Quotes the text so that leading or trailing spaces are visible in the printed
            // string.
            return "AudioAlert{" +
                    "textToSpeak='" + textToSpeak + '\'' +
                    ", disableForAutomaticTrips=" + disableForAutomaticTrips +
                    '}';
        }
    }

}
