/*
 * Collects the options for starting a trip through chained setters that each return the same
 * instance, then turns them into a TripStartParameters in build(Context). Jackson reads and writes
 * the fields directly, because field visibility is ANY and getter and setter detection is off.
 * JSON input therefore skips the null and empty checks that some setters apply. Several options
 * default to true or false in their initializers and keep that value until a setter or the JSON
 * changes it. The boxed Boolean and Integer options start as null, so an unset option can be told
 * apart from an explicit false or zero.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

/**
 * Because setters are hidden from Jackson, a deserialized builder keeps an empty timeZoneId as
 * given, whereas setTimeZoneId("") leaves the field untouched.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class TripStartParametersBuilder {

    String cameraType;
    @Nullable
    String driverId;
    @Nullable
    String fleetId;
    @Nullable
    String assetId;
    boolean showPreview;
    boolean continuousUpdate;
    boolean uploadAllDVRData;
    @Nullable
    String tag;
    @Nullable
    String driverName;
    @Nullable
    String clientDeviceId;

    /**
     * Optional, time zone id; ignored when null or empty
     */
    @Nullable
    String timeZoneId = null;

    @Nullable
    String mediaInscribeTimeZoneId = null;

    /**
     * Optional, set this to tag the newly created trip with a specific home location.
     */
    @Nullable
    String homeLocationId;

    /**
     * There is no initializer and setRequestId has no null check, so the field stays null until a
     * caller sets it; the NotNull constraint only has effect where javax.validation is run over
     * this object.
     */
    @NotNull
    String requestId;

    /**
     * Optional, addition custom data that you wish to store along with the trip
     */
    Map<String, String> customTripAttributes = new HashMap<>();

    boolean enableH265Encoding = false;

    @Nullable
    ADASParameters adasParameters = null;
    boolean useDashboardADASParameters = true;
    boolean shouldCaptureMedia = true;
    boolean enableDVR = true;
    boolean enableEDVR = true;
    boolean enableTimeLapseVideo = true;
    boolean disableVideoGenerationDuringTrip = false;
    /**
     * There is no initializer, so the threshold is 0 until setStopDVRThreshold is called.
     */
    long stopDVRThreshold;
    boolean didStartTripAutomatically = false;

    @Nullable
    Integer debugMediaDataTransfer = null;
    @Nullable
    Boolean enableLOCEE = null;
    @Nullable
    Boolean enableWritingAllLocationPoints = null;


    @JsonCreator
    public TripStartParametersBuilder() {

    }

    TripStartParametersBuilder setDriverId(String driverId) {
        this.driverId = driverId;
        return this;
    }

    TripStartParametersBuilder setDriverName(String driverName) {
        this.driverName = driverName;
        return this;
    }

    String getDriverName() {
        return this.driverName;
    }

    TripStartParametersBuilder setDidStartAutomatically(boolean didStartTripAutomatically) {
        this.didStartTripAutomatically = didStartTripAutomatically;
        return this;
    }

    public TripStartParametersBuilder setMediaCapture(boolean shouldCaptureMedia) {
        this.shouldCaptureMedia = shouldCaptureMedia;
        return this;
    }

    /**
     * A null or empty id is ignored and the previous value is kept, so once set, this field cannot
     * be cleared back to null through the setter.
     */
    public TripStartParametersBuilder setTimeZoneId(String timeZoneId) {
        if(!SystemUtil.isNullOrEmpty(timeZoneId)) {
            this.timeZoneId = timeZoneId;
        }
        return this;
    }

    /**
     * Follows the same rule as setTimeZoneId: a null or empty argument keeps the earlier value.
     */
    public TripStartParametersBuilder setMediaInscribeTimeZoneId(String timeZoneId) {
        if(!SystemUtil.isNullOrEmpty(timeZoneId)) {
            this.mediaInscribeTimeZoneId = timeZoneId;
        }
        return this;
    }

    /**
     * A null or empty id leaves any home location set earlier in place.
     */
    public TripStartParametersBuilder setFleetHomeLocationId(String homeLocationId) {
        if(!SystemUtil.isNullOrEmpty(homeLocationId)) {
            this.homeLocationId = homeLocationId;
        }
        return this;
    }
    
    /**
     * Merges into the existing map with putAll, so keys already present are overwritten and the
     * others are kept; a null map changes nothing.
     */
    @Deprecated
    public TripStartParametersBuilder addCustomTripAttributes(Map<String, String> customTripAttributes) {
        if(customTripAttributes != null) {
            this.customTripAttributes.putAll(customTripAttributes);
        }
        return this;
    }

    /**
     * This is a one-way switch: no setter here turns the flag back to false, and build() copies it
     * into preferences.
     */
    public TripStartParametersBuilder disableVideoGenerationDuringTrip() {
        this.disableVideoGenerationDuringTrip = true;
        return this;
    }

    /**
     * The pair is skipped when the key or value is null or empty, so ("k", "") adds nothing; a
     * repeated key replaces the old value.
     */
    @Deprecated
    public TripStartParametersBuilder addCustomTripAttribute(String key, String value) {
        if (SystemUtil.isNullOrEmpty(key) || SystemUtil.isNullOrEmpty(value)) {
            return this;
        }
        this.customTripAttributes.put(key, value);
        return this;
    }

    /**
     * A null argument keeps the current parameters rather than clearing them.
     */
    public TripStartParametersBuilder setAdasParameters(ADASParameters adasParameters) {
        if(adasParameters != null) {
            this.adasParameters = adasParameters;
        }
        return this;
    }

    /**
     * Writes useDashboardADASParameters, which starts as true.
     */
    public TripStartParametersBuilder setUseLMBackendADASParameters(boolean useDashboardADASParameters) {
        this.useDashboardADASParameters = useDashboardADASParameters;
        return this;
    }

    TripStartParametersBuilder setCameraType(String cameraType) {
        this.cameraType = cameraType;
        return this;
    }

    TripStartParametersBuilder setFleetId(String fleetId) {
        this.fleetId = fleetId;
        return this;
    }

    TripStartParametersBuilder setAssetId(String assetId) {
        this.assetId = assetId;
        return this;
    }

    public TripStartParametersBuilder setEnableDVR(boolean enableDVR) {
        this.enableDVR = enableDVR;
        return this;
    }

    public TripStartParametersBuilder setEnableEDVR(boolean enableEDVR) {
        this.enableEDVR = enableEDVR;
        return this;
    }

    TripStartParametersBuilder setEnableTimeLapseVideo(boolean enableTimeLapseVideo) {
        this.enableTimeLapseVideo = enableTimeLapseVideo;
        return this;
    }

    TripStartParametersBuilder setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        return this;
    }

    public TripStartParametersBuilder setContinuousUpdateFlag(boolean continuousUpdate) {
        this.continuousUpdate = continuousUpdate;
        return this;
    }

    public TripStartParametersBuilder setUploadAllDVRData(boolean uploadAllDVRData) {
        this.uploadAllDVRData = uploadAllDVRData;
        return this;
    }

    public TripStartParametersBuilder setEnableLocationBasedEventDetector(boolean enableLOCEE) {
        this.enableLOCEE = enableLOCEE;
        return this;
    }

    public TripStartParametersBuilder setDebugMediaDataTransferLevel(int level) {
        this.debugMediaDataTransfer = level;
        return this;
    }

    public TripStartParametersBuilder enableWritingAllLocationPoints(boolean writePoints) {
        this.enableWritingAllLocationPoints = writePoints;
        return this;
    }

    TripStartParametersBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public TripStartParametersBuilder setStopDVRThreshold(long threshold) {
        this.stopDVRThreshold = threshold;
        return this;
    }

    TripStartParametersBuilder setEnableH265Encoding(boolean enableH265Encoding) {
        this.enableH265Encoding = enableH265Encoding;
        return this;
    }

    /**
     * Unlike the guarded setters, this one clears the field when passed null.
     */
    TripStartParametersBuilder setClientDeviceId(@Nullable String clientDeviceId) {
        this.clientDeviceId = clientDeviceId;
        return this;
    }

    /**
     * Stores disableVideoGenerationDuringTrip under "DISABLE_VIDEO_GEN_DURING_TRIP" before
     * constructing the result, so each build overwrites the stored value and can reset it to
     * false. The new parameters object receives the context, cameraType and this builder itself.
     */
    TripStartParameters build(Context context) {
        PrefsStore.putBoolean(context, "DISABLE_VIDEO_GEN_DURING_TRIP", this.disableVideoGenerationDuringTrip);
        return new TripStartParameters(context, cameraType, this);
    }

    String getDriverId() {
        return driverId;
    }

    String getRequestId() {
        return requestId;
    }

    TripStartParametersBuilder setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    String getFleetId() {
        return fleetId;
    }

    String getAssetId() {
        return assetId;
    }

    @Deprecated
    public TripStartParametersBuilder setDeviceId(String deviceId) {
        return this;
    }

}
