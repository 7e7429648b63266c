/*
 * Holds one complete set of settings for violation detection and event capture: eleven
 * ViolationConfiguration objects, several small numeric and boolean settings, and a locee
 * Configuration. Instances come from two paths. Jackson fills the private fields directly from
 * JSON. The nested ADASParametersBuilder sets fields through setters that keep each number within
 * fixed bounds and then calls the private-field constructor. The builder's copy constructor sends
 * an existing object back through those same setters, so it re-bounds values that Jackson stored
 * unchecked. toJsonNode writes a different, flattened key layout, and equals/hashCode cover the
 * same nineteen fields.
 */
package dalladex.lib;

import co.dalladex.locee.Configuration;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Positive;
import javax.validation.constraints.PositiveOrZero;

/**
 * Jackson binds every field whatever its visibility and detects no getter or setter. So derived
 * getters such as getEventImageInternalQuality, and the String overload of setVehicleDutyType,
 * take no part in JSON binding. A property missing from the input keeps its field initializer.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ADASParameters {
    /**
     * These initializers match the builder's defaults, so a JSON-read object and a freshly built
     * one agree on any setting the input leaves out.
     */
    private boolean usePreviousLaneCalibration = true;
    /**
     * The builder stores only 0 or 1 here. Jackson can store any int. A value of 0 makes
     * isDownscaleEventImage true.
     */
    private int eventImageResolution = 1;
    private int eventImageQuality = 10; // 0 to 10 : images are saved at internal quality 70 + eventImageQuality * 2 (70 to 90)
    /**
     * The builder stores only 50 or 100. The builder's copy constructor treats exactly 100 as on
     * and every other value as 50.
     */
    private int forcePushViolationsToCloud = 50;

    @NotNull
    private ViolationConfiguration.HardBraking hardBrakingViolationConfig = ViolationConfiguration.HardBraking.builder().build();
    @NotNull
    private ViolationConfiguration.HarshAcceleration harshAccelerationViolationConfig = ViolationConfiguration.HarshAcceleration.builder().build();
    @NotNull
    private ViolationConfiguration.Cornering corneringViolationConfig = ViolationConfiguration.Cornering.builder().build();
    @NotNull
    private ViolationConfiguration.Anomaly anomalyViolationConfig = ViolationConfiguration.Anomaly.builder().build();
    @NotNull
    private ViolationConfiguration.Speeding speedingViolationConfig = ViolationConfiguration.Speeding.builder().build();
    @NotNull
    private ViolationConfiguration.StopSign stopSignViolationConfig = ViolationConfiguration.StopSign.builder().build();
    @NotNull
    private ViolationConfiguration.LaneDrift laneDriftViolationConfig = ViolationConfiguration.LaneDrift.builder().build();
    @NotNull
    private ViolationConfiguration.LaneDeparture laneDepartureViolationConfig = ViolationConfiguration.LaneDeparture.builder().build();
    @NotNull
    private ViolationConfiguration.TailGating tailGatingViolationConfig = ViolationConfiguration.TailGating.builder().build();
    @NotNull
    private ViolationConfiguration.UpperSpeedLimit upperSpeedLimitViolationConfig = ViolationConfiguration.UpperSpeedLimit.builder().build();
    @NotNull
    private ViolationConfiguration.DistractedDriving distractedDrivingViolationConfig = ViolationConfiguration.DistractedDriving.builder().build();
    /**
     * The builder passes this value through SystemUtil.clampInt with bounds 2 and 10. A JSON-read
     * value gets no such treatment until it is copied through the builder.
     */
    private int recorderFrameRate = 10;

    /**
     * This field has no initializer. An object created by Jackson without this property keeps null
     * here, while a builder-made object always carries a value (default 0).
     */
    @JsonProperty(required = true)
    @NotNull
    @PositiveOrZero
    private Integer daysForEDVR;

    /**
     * This field also has no initializer. The builder defaults it to 1 and keeps it in 1..3, the
     * range that getVehicleDutyTypeString and the String setter work with.
     */
    @JsonProperty(required = true)
    @NotNull
    @Positive
    private Integer vehicleDutyType;

    /**
     * Stays null after JSON binding if the input lacks it. A builder-made object always has one,
     * because the builder starts from a fixed default and setLOCEEConfiguration always creates a
     * new instance.
     */
    private Configuration loceeConfig;

    /**
     * Jackson's entry point; it then writes the fields directly. It is package-private, so code
     * outside dalladex.lib gets instances through the builder or through Jackson.
     */
    @JsonCreator
    ADASParameters() {
    }

    /**
     * Copies every builder value as it stands, with no checks, so all bounding must already have
     * happened in the builder's setters. Note that builder.hardBraking and
     * builder.recordingFrameRate feed fields with different names.
     */
    @JsonIgnore
    ADASParameters(ADASParametersBuilder builder) {
        this.hardBrakingViolationConfig = builder.hardBraking;
        this.harshAccelerationViolationConfig = builder.harshAccelerationViolationConfig;
        this.corneringViolationConfig = builder.corneringViolationConfig;
        this.anomalyViolationConfig = builder.anomalyViolationConfig;
        this.speedingViolationConfig = builder.speedingViolationConfig;
        this.stopSignViolationConfig = builder.stopSignViolationConfig;
        this.laneDriftViolationConfig = builder.laneDriftViolationConfig;
        this.laneDepartureViolationConfig = builder.laneDepartureViolationConfig;
        this.tailGatingViolationConfig = builder.tailGatingViolationConfig;
        this.upperSpeedLimitViolationConfig = builder.upperSpeedLimitViolationConfig;
        this.distractedDrivingViolationConfig = builder.distractedDrivingViolationConfig;
        this.daysForEDVR = builder.daysForEDVR;
        this.vehicleDutyType = builder.vehicleDutyType;
        this.usePreviousLaneCalibration = builder.usePreviousLaneCalibration;
        this.eventImageResolution = builder.eventImageResolution;
        this.eventImageQuality = builder.eventImageQuality;
        this.loceeConfig = builder.loceeConfig;
        this.recorderFrameRate = builder.recordingFrameRate;
        this.forcePushViolationsToCloud = builder.forcePushViolationsToCloud;
    }

    /**
     * Package-private like the other getters without a public modifier. equals and hashCode read
     * the frame rate through it.
     */
    int getRecorderFrameRate() {
        return recorderFrameRate;
    }

    public ViolationConfiguration.HardBraking getHardBrakingViolationConfig() {
        return hardBrakingViolationConfig;
    }

    public ViolationConfiguration.HarshAcceleration getHarshAccelerationViolationConfig() {
        return harshAccelerationViolationConfig;
    }

    public ViolationConfiguration.Cornering getCorneringViolationConfig() {
        return corneringViolationConfig;
    }

    public ViolationConfiguration.Speeding getSpeedingViolationConfig() {
        return speedingViolationConfig;
    }

    public ViolationConfiguration.UpperSpeedLimit getUpperSpeedLimitViolationConfig() {
        return upperSpeedLimitViolationConfig;
    }

    public ViolationConfiguration.StopSign getStopSignViolationConfig() {
        return stopSignViolationConfig;
    }

    public ViolationConfiguration.LaneDrift getLaneDriftViolationConfig() {
        return laneDriftViolationConfig;
    }

    public ViolationConfiguration.LaneDeparture getLaneDepartureViolationConfig() {
        return laneDepartureViolationConfig;
    }

    public ViolationConfiguration.TailGating getTailGatingViolationConfig() {
        return tailGatingViolationConfig;
    }

    public ViolationConfiguration.Anomaly getAnomalyViolationConfig() {
        return anomalyViolationConfig;
    }

    public ViolationConfiguration.DistractedDriving getDistractedDrivingViolationConfig() {
        return distractedDrivingViolationConfig;
    }

    public boolean isUsePreviousLaneCalibration() {
        return this.usePreviousLaneCalibration;
    }

    /**
     * Unboxes the Integer field to return a primitive int.
     */
    public int getVehicleDutyType() {
        return vehicleDutyType;
    }

    /**
     * Maps the duty type to a label: 1 is "light", 2 is "medium", 3 is "heavy". Any other number,
     * for example 0 or 7 stored by Jackson, also yields "light".
     */
    String getVehicleDutyTypeString() {
        switch (vehicleDutyType) {
            case 1:
                return "light";
            case 2:
                return "medium";
            case 3:
                return "heavy";
            default:
                return "light";
        }
    }

    Configuration getLOCEEConfig() {
        return loceeConfig;
    }

    /**
     * Reads the boxed field and returns it as a primitive int.
     */
    public int getNumOfDaysForEDVR(){
        return this.daysForEDVR;
    }

    public int getEventImageResolution() {
        return eventImageResolution;
    }

    public int getEventImageQuality() {
        return eventImageQuality;
    }

    /**
     * Maps the 0..10 user scale linearly onto 70..90. For example, quality 5 gives 70 + 5 * 2 =
     * 80, and the default 10 gives 90. A JSON value outside 0..10, such as 20, would give 110.
     */
    int getEventImageInternalQuality() {
        return 70 + eventImageQuality * 2;
    }

    /**
     * Only resolution 0 means downscale. The builder's default of 1, and any other stored value,
     * means full size.
     */
    boolean isDownscaleEventImage() {
        return eventImageResolution == 0;
    }

    int getForcePushViolationsToCloud() {
        return forcePushViolationsToCloud;
    }

    /**
     * Inverse of getVehicleDutyTypeString: "medium" becomes 2 and "heavy" becomes 3. "light" and
     * any unrecognised text become 1. A null argument makes the String switch throw
     * NullPointerException.
     */
    void setVehicleDutyType(String vehicleDutyType) {
        switch (vehicleDutyType) {
            case "medium":
                this.vehicleDutyType = 2;
                break;
            case "heavy":
                this.vehicleDutyType = 3;
                break;
            case "light":
            default:
                this.vehicleDutyType = 1;
                break;
        }
    }

    /**
     * Builds the JSON by hand instead of through the Jackson field binding. Several keys differ
     * from the field names, and derived values are added alongside the stored ones.
     */
    JsonNode toJsonNode() {
        ObjectNode adasConfigJson = new ObjectNode(JsonNodeFactory.instance);
        // Keys "dutyType" and "usePreviousCalibration" below are renamed from vehicleDutyType and
        // usePreviousLaneCalibration.
        adasConfigJson.put("daysForEDVR", this.daysForEDVR);
        adasConfigJson.put("dutyType", this.vehicleDutyType);
        adasConfigJson.put("usePreviousCalibration", this.usePreviousLaneCalibration);
        // Lifts the tailgating image flag to the top level. The full tailGating object is also
        // written further down.
        adasConfigJson.put("captureImageOnTailGatingWarning", this.tailGatingViolationConfig.isCaptureImageForTailGatingWarning());
        adasConfigJson.put("eventImageResolution", this.eventImageResolution);
        adasConfigJson.put("eventImageQuality", this.eventImageQuality);
        adasConfigJson.set("hardBraking", this.hardBrakingViolationConfig.toJson());
        adasConfigJson.set("harshAcceleration", this.harshAccelerationViolationConfig.toJson());
        adasConfigJson.set("cornering", this.corneringViolationConfig.toJson());
        adasConfigJson.set("anomaly", this.anomalyViolationConfig.toJson());
        adasConfigJson.set("speeding", this.speedingViolationConfig.toJson());
        adasConfigJson.set("upperSpeedLimit", this.upperSpeedLimitViolationConfig.toJson());
        adasConfigJson.set("stopSign", this.stopSignViolationConfig.toJson());
        adasConfigJson.set("laneDrift", this.laneDriftViolationConfig.toJson());
        adasConfigJson.set("laneDeparture", this.laneDepartureViolationConfig.toJson());
        adasConfigJson.set("tailGating", this.tailGatingViolationConfig.toJson());
        adasConfigJson.set("distractedDriving", this.distractedDrivingViolationConfig.toJson());
        // Dereferences loceeConfig, so this method needs a non-null one. Builder-made objects
        // always have one, but a JSON-read object may not.
        adasConfigJson.set("loceeConfig", this.loceeConfig.toJsonNode());
        // These four entries repeat values from the nested speeding and upper-speed-limit objects
        // as flat top-level keys.
        adasConfigJson.put("imageForSpeedSignViolation", this.speedingViolationConfig.isCaptureImageInsteadOfVideo());
        adasConfigJson.put("imageForUpperSpeedLimitViolation", this.upperSpeedLimitViolationConfig.isCaptureImageInsteadOfVideo());
        adasConfigJson.put("ignoreSchoolZoneSpeedingViolations", this.speedingViolationConfig.isIgnoreSchoolZoneSpeeding());
        adasConfigJson.put("minimumPostedSpeedEnforced", this.speedingViolationConfig.getMinimumPostedSpeedEnforced());
        // Derived values follow. With the defaults (resolution 1, quality 10) they are
        // downscaleEventImage false and eventImageInternalQuality 90.
        adasConfigJson.put("downscaleEventImage", this.isDownscaleEventImage());
        adasConfigJson.put("eventImageInternalQuality", this.getEventImageInternalQuality());
        adasConfigJson.put("recorderFrameRate", this.recorderFrameRate);
        adasConfigJson.put("forcePushViolationsToCloud", this.forcePushViolationsToCloud);

        return adasConfigJson;
    }

    /**
     * Compares all nineteen settings, nested configs and loceeConfig by their own equals. Any
     * field added to the class needs adding here and in hashCode to keep the two consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses instanceof, so an instance of a subclass can compare equal to a plain
        // ADASParameters.
        if (!(o instanceof ADASParameters)) return false;
        ADASParameters that = (ADASParameters) o;
        return getVehicleDutyType() == that.getVehicleDutyType()
                && Objects.equals(daysForEDVR, that.daysForEDVR)
                && isUsePreviousLaneCalibration() == that.isUsePreviousLaneCalibration()
                && getEventImageResolution() == that.getEventImageResolution()
                && getEventImageQuality() == that.getEventImageQuality()
                && getRecorderFrameRate() == that.getRecorderFrameRate()
                && Objects.equals(getHardBrakingViolationConfig(), that.getHardBrakingViolationConfig())
                && Objects.equals(getHarshAccelerationViolationConfig(), that.getHarshAccelerationViolationConfig())
                && Objects.equals(getCorneringViolationConfig(), that.getCorneringViolationConfig())
                && Objects.equals(getAnomalyViolationConfig(), that.getAnomalyViolationConfig())
                && Objects.equals(getSpeedingViolationConfig(), that.getSpeedingViolationConfig())
                && Objects.equals(getStopSignViolationConfig(), that.getStopSignViolationConfig())
                && Objects.equals(getLaneDriftViolationConfig(), that.getLaneDriftViolationConfig())
                && Objects.equals(getLaneDepartureViolationConfig(), that.getLaneDepartureViolationConfig())
                && Objects.equals(getTailGatingViolationConfig(), that.getTailGatingViolationConfig())
                && Objects.equals(getUpperSpeedLimitViolationConfig(), that.getUpperSpeedLimitViolationConfig())
                && Objects.equals(getDistractedDrivingViolationConfig(), that.getDistractedDrivingViolationConfig())
                && Objects.equals(loceeConfig, that.loceeConfig)
                && getForcePushViolationsToCloud() == that.getForcePushViolationsToCloud();
    }

    /**
     * Hashes the same nineteen values that equals compares, in a different order, which does not
     * affect consistency with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getVehicleDutyType(), daysForEDVR, isUsePreviousLaneCalibration(), getForcePushViolationsToCloud(),
                getEventImageResolution(), getEventImageQuality(),
                getHardBrakingViolationConfig(), getHarshAccelerationViolationConfig(), getCorneringViolationConfig(),
                getAnomalyViolationConfig(), getSpeedingViolationConfig(), getStopSignViolationConfig(), getLaneDriftViolationConfig(),
                getLaneDepartureViolationConfig(), getTailGatingViolationConfig(),
                getUpperSpeedLimitViolationConfig(), getDistractedDrivingViolationConfig(), loceeConfig, getRecorderFrameRate());
    }

    /**
     * Fluent builder whose setters bound each number before build copies every field into a new
     * ADASParameters. The public no-argument constructor starts from fixed defaults. The copy
     * constructor starts from an existing object.
     */
    public static class ADASParametersBuilder {
        private int vehicleDutyType = 1;
        private boolean usePreviousLaneCalibration = true;
        private int daysForEDVR = 0;
        private int eventImageResolution = 1;
        private int eventImageQuality = 10; // 0 to 10 : images are saved at internal quality 70 + eventImageQuality * 2 (70 to 90)
        private int recordingFrameRate = 10;
        private int forcePushViolationsToCloud = 50;

        private ViolationConfiguration.HardBraking hardBraking = ViolationConfiguration.HardBraking.builder().build();
        private ViolationConfiguration.HarshAcceleration harshAccelerationViolationConfig = ViolationConfiguration.HarshAcceleration.builder().build();
        private ViolationConfiguration.Cornering corneringViolationConfig = ViolationConfiguration.Cornering.builder().build();
        private ViolationConfiguration.Anomaly anomalyViolationConfig = ViolationConfiguration.Anomaly.builder().build();
        private ViolationConfiguration.Speeding speedingViolationConfig = ViolationConfiguration.Speeding.builder().build();
        private ViolationConfiguration.StopSign stopSignViolationConfig = ViolationConfiguration.StopSign.builder().build();
        private ViolationConfiguration.LaneDrift laneDriftViolationConfig = ViolationConfiguration.LaneDrift.builder().build();
        private ViolationConfiguration.LaneDeparture laneDepartureViolationConfig = ViolationConfiguration.LaneDeparture.builder().build();
        private ViolationConfiguration.TailGating tailGatingViolationConfig = ViolationConfiguration.TailGating.builder().build();
        private ViolationConfiguration.UpperSpeedLimit upperSpeedLimitViolationConfig = ViolationConfiguration.UpperSpeedLimit.builder().build();
        private ViolationConfiguration.DistractedDriving distractedDrivingViolationConfig = ViolationConfiguration.DistractedDriving.builder().build();


        /**
         * The arguments follow the constructor order that setLOCEEConfiguration uses. The first is
         * queryCacheHalfTileSizeKm and the ninth is maxOverlapForOldBoxDeletion.
         */
        private Configuration loceeConfig = new Configuration(0.04,
                                                               15.0,
                                                               0.01,
                                                               2.0,
                                                               6.0,
                                                               49.0,
                                                               0.005,
                                                               0.01,
                                                               0.25);

        public ADASParametersBuilder() {
        }

        /**
         * Routes each field of the source through the setters rather than assigning it directly.
         * Out-of-range values from JSON are bounded on the way: eventImageResolution 2 becomes 1,
         * and vehicleDutyType 0 becomes 1.
         */
        public ADASParametersBuilder(ADASParameters adasConfig) {
            setVehicleDutyType(adasConfig.vehicleDutyType);
            // Unboxes daysForEDVR, so the source object needs a value here.
            setNumOfDaysForEDVR(adasConfig.daysForEDVR);
            setUsePreviousTGCalibration(adasConfig.usePreviousLaneCalibration);
            setEventImageResolution(adasConfig.eventImageResolution);
            setEventImageQuality(adasConfig.eventImageQuality);
            setHardBrakingViolationConfig(adasConfig.hardBrakingViolationConfig);
            setHarshAccelerationViolationConfig(adasConfig.harshAccelerationViolationConfig);
            setCorneringViolationConfig(adasConfig.corneringViolationConfig);
            setAnomalyViolationConfig(adasConfig.anomalyViolationConfig);
            setUpperSpeedLimitViolationConfig(adasConfig.upperSpeedLimitViolationConfig);
            setSpeedingViolationConfig(adasConfig.speedingViolationConfig);
            setStopSignViolationConfig(adasConfig.stopSignViolationConfig);
            setLaneDriftViolationConfig(adasConfig.laneDriftViolationConfig);
            setLaneDepartureViolationConfig(adasConfig.laneDepartureViolationConfig);
            setTailGatingViolationConfig(adasConfig.tailGatingViolationConfig);
            setDistractedDrivingViolationConfig(adasConfig.distractedDrivingViolationConfig);
            // When the source has no loceeConfig, the builder keeps its default Configuration
            // instead of copying null. The copy is rebuilt from the nine getters, not shared.
            Configuration loceeConfig = adasConfig.getLOCEEConfig();
            if (loceeConfig != null) {
                setLOCEEConfiguration(loceeConfig.getQueryCacheHalfTileSizeKm(),
                        loceeConfig.getMaxBearingDiffDegrees(), loceeConfig.getMaxMatchDistanceKm(),
                        loceeConfig.getTilePaddingKm(), loceeConfig.getTileBorderKm(),
                        loceeConfig.getTileHalfSideLengthKm(), loceeConfig.getAccuracyPaddingKm(),
                        loceeConfig.getMinTileWidthKm(), loceeConfig.getMaxOverlapForOldBoxDeletion());
            }
            // This setter is package-private and returns nothing, so it sits outside the fluent
            // chain.
            setRecordingFrameRate(adasConfig.recorderFrameRate);
            // Turns the stored number back into the boolean the setter takes: 100 stays 100, and
            // every other value, such as 75, becomes 50.
            setForcePushViolationsToCloud(adasConfig.forcePushViolationsToCloud == 100);
        }

        public ADASParametersBuilder setHardBrakingViolationConfig(ViolationConfiguration.HardBraking hardBrakingConfig) {
            this.hardBraking = hardBrakingConfig;
            return this;
        }

        /**
         * Each disable method replaces any earlier config for that check with a default one whose
         * only change is setEnabled(false). Customised thresholds set before the call are lost.
         */
        public ADASParametersBuilder disableHardBrakingDetection() {
            ViolationConfiguration.HardBraking disabledHardBraking = ViolationConfiguration.HardBraking.builder().setEnabled(false).build();
            return setHardBrakingViolationConfig(disabledHardBraking);
        }

        public ADASParametersBuilder setHarshAccelerationViolationConfig(
                ViolationConfiguration.HarshAcceleration harshAccelerationViolationConfig) {
            this.harshAccelerationViolationConfig = harshAccelerationViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableHarshAccelerationDetection() {
            ViolationConfiguration.HarshAcceleration disabledHarshAcceleration = ViolationConfiguration.HarshAcceleration.builder().setEnabled(false).build();
            return setHarshAccelerationViolationConfig(disabledHarshAcceleration);
        }

        public ADASParametersBuilder setCorneringViolationConfig(ViolationConfiguration.Cornering corneringViolationConfig) {
            this.corneringViolationConfig = corneringViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableCorneringDetection() {
            ViolationConfiguration.Cornering disabledCornering = ViolationConfiguration.Cornering.builder().setEnabled(false).build();
            return setCorneringViolationConfig(disabledCornering);
        }

        public ADASParametersBuilder setAnomalyViolationConfig(ViolationConfiguration.Anomaly anomalyViolationConfig) {
            this.anomalyViolationConfig = anomalyViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableAnomalyDetection() {
            ViolationConfiguration.Anomaly disableAnomaly = ViolationConfiguration.Anomaly.builder().setEnabled(false).build();
            return setAnomalyViolationConfig(disableAnomaly);
        }

        public ADASParametersBuilder setSpeedingViolationConfig(ViolationConfiguration.Speeding speedingViolationConfig) {
            this.speedingViolationConfig = speedingViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableSpeedingViolation() {
            ViolationConfiguration.Speeding disabledSpeedingConfig = ViolationConfiguration.Speeding.builder().setEnabled(false).build();
            return setSpeedingViolationConfig(disabledSpeedingConfig);
        }

        public ADASParametersBuilder setUpperSpeedLimitViolationConfig(ViolationConfiguration.UpperSpeedLimit upperSpeedLimitViolationConfig) {
            this.upperSpeedLimitViolationConfig = upperSpeedLimitViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableUpperSpeedLimitViolation() {
            ViolationConfiguration.UpperSpeedLimit disabledUpperSpeedLimitViolation =
                    ViolationConfiguration.UpperSpeedLimit.builder().setEnabled(false).build();
            return setUpperSpeedLimitViolationConfig(disabledUpperSpeedLimitViolation);
        }

        public ADASParametersBuilder setStopSignViolationConfig(ViolationConfiguration.StopSign stopSignViolationConfig) {
            this.stopSignViolationConfig = stopSignViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableStopSignViolation() {
            ViolationConfiguration.StopSign disabledStopSignViolation = ViolationConfiguration.StopSign.builder().setEnabled(false).build();
            return setStopSignViolationConfig(disabledStopSignViolation);
        }

        public ADASParametersBuilder setLaneDriftViolationConfig(ViolationConfiguration.LaneDrift laneDriftViolationConfig) {
            this.laneDriftViolationConfig = laneDriftViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableLaneDriftDetection() {
            ViolationConfiguration.LaneDrift disableLaneDriftDetection = ViolationConfiguration.LaneDrift.builder().setEnabled(false).build();
            return setLaneDriftViolationConfig(disableLaneDriftDetection);
        }

        public ADASParametersBuilder setLaneDepartureViolationConfig(ViolationConfiguration.LaneDeparture laneDepartureViolationConfig) {
            this.laneDepartureViolationConfig = laneDepartureViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableLaneDepartureDetection() {
            ViolationConfiguration.LaneDeparture disableLaneDepartureDetection = ViolationConfiguration.LaneDeparture.builder().setEnabled(false).build();
            return setLaneDepartureViolationConfig(disableLaneDepartureDetection);
        }

        public ADASParametersBuilder setTailGatingViolationConfig(ViolationConfiguration.TailGating tailGatingViolationConfig) {
            this.tailGatingViolationConfig = tailGatingViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableTailGatingDetection() {
            ViolationConfiguration.TailGating disableTailGating = ViolationConfiguration.TailGating.builder().setEnabled(false).build();
            return setTailGatingViolationConfig(disableTailGating);
        }

        public ADASParametersBuilder setDistractedDrivingViolationConfig(
                ViolationConfiguration.DistractedDriving distractedDrivingViolationConfig) {
            this.distractedDrivingViolationConfig = distractedDrivingViolationConfig;
            return this;
        }

        public ADASParametersBuilder disableDistractedDriving() {
            ViolationConfiguration.DistractedDriving disableDistractedDriving = ViolationConfiguration.DistractedDriving.builder().setEnabled(false).build();
            return setDistractedDrivingViolationConfig(disableDistractedDriving);
        }

        /**
         * Writes the usePreviousLaneCalibration setting despite the TG in the method's name.
         */
        public ADASParametersBuilder setUsePreviousTGCalibration(boolean usePrevCalibration) {
            this.usePreviousLaneCalibration = usePrevCalibration;
            return this;
        }

        /**
         * Passes the day count to SystemUtil.clampInt with bounds 0 and 30.
         */
        public ADASParametersBuilder setNumOfDaysForEDVR(int days) {
            this.daysForEDVR = SystemUtil.clampInt(days, 0, 30);
            return this;
        }

        /**
         * Forces the value into 0..1. For example, 5 becomes min(1, 5) = 1 then max(0, 1) = 1, and
         * -3 becomes -3 then 0.
         */
        public ADASParametersBuilder setEventImageResolution(int resolution) {
            this.eventImageResolution = Math.max(0, Math.min(1, resolution));
            return this;
        }

        /**
         * Passes the quality to SystemUtil.clampInt with bounds 0 and 10, the range
         * getEventImageInternalQuality maps onto 70..90.
         */
        public ADASParametersBuilder setEventImageQuality(int quality) {
            this.eventImageQuality = SystemUtil.clampInt(quality, 0, 10);
            return this;
        }

        /**
         * Forces the value into 1..3. For example, 7 becomes max(1, 7) = 7 then min(3, 7) = 3, and
         * 0 becomes 1.
         */
        public ADASParametersBuilder setVehicleDutyType(int dutyType) {
            this.vehicleDutyType = Math.min(3, Math.max(1, dutyType));
            return this;
        }

        /**
         * Passes the frame rate to SystemUtil.clampInt with bounds 2 and 10.
         */
        void setRecordingFrameRate(int frameRate) {
            this.recordingFrameRate = SystemUtil.clampInt(frameRate, 2, 10);
        }

        /**
         * Stores only 100 for true or 50 for false, so the field never holds any other number on
         * this path.
         */
        ADASParametersBuilder setForcePushViolationsToCloud(boolean forcePushViolationsToCloud) {
            if (forcePushViolationsToCloud) {
                this.forcePushViolationsToCloud = 100;
            } else {
                this.forcePushViolationsToCloud = 50;
            }
            return this;
        }

        /**
         * Always creates a new Configuration from the nine values in this exact order. The boxed
         * Double parameters are handed on unchanged.
         */
        ADASParametersBuilder setLOCEEConfiguration(Double queryCacheHalfTileSizeKm,
                                           Double maxBearingDiffDegrees,
                                           Double maxMatchDistanceKm,
                                           Double tilePaddingKm,
                                           Double tileBorderKm,
                                           Double tileHalfSideLengthKm,
                                           Double accuracyPaddingKm,
                                           Double minTileWidthKm,
                                           Double maxOverlapForOldBoxDeletion) {
            this.loceeConfig = new Configuration(queryCacheHalfTileSizeKm, maxBearingDiffDegrees, maxMatchDistanceKm,
                    tilePaddingKm, tileBorderKm, tileHalfSideLengthKm, accuracyPaddingKm, minTileWidthKm,
                    maxOverlapForOldBoxDeletion);
            return this;
        }

        /**
         * Each call creates a new ADASParameters that shares the builder's current nested config
         * and Configuration references.
         */
        public ADASParameters build() {
            return new ADASParameters(this);
        }
    }
}
