/*
 * Builds the settings a trip starts with by merging a TripStartParametersBuilder with a stored
 * per-fleet and per-asset config. The config is loaded through AdasEngine.loadConfig and may be
 * absent. The constructor gates features by the camera type's package entitlements, then fills
 * defaults for driver, device id, ADAS parameters and time zones. getPackages derives package
 * names from the resulting flags, and its delimited and JSON-array forms reuse it. toJsonNode
 * exports a subset of the fields. Jackson reads and writes the fields directly through the private
 * no-argument constructor, which skips all of that merging.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Jackson uses fields of any visibility and ignores getters and setters, so JSON keys follow field
 * names. Renaming a field changes the serialized form, and methods such as
 * enableWritingAllLocationPoints() play no part in it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE)
class TripStartParameters {


    /**
     * These names are used only for cameras other than RIDECAM_PLUS. The RIDECAM_PLUS branch of
     * getPackages adds upper-case literals instead.
     */
    private static String PACKAGE_VIDEO = "Video";
    private static String PACKAGE_DVR = "Dvr";
    private static String PACKAGE_EDVR = "EDvr";
    private String requestId;
    private String fleetId;
    private String assetId;
    private String driverId;

    @Nullable
    private String driverName;

    private boolean shouldCaptureMedia;
    private boolean enableDVR;
    private boolean enableEDVR;
    private boolean enableADAS;
    private boolean enableDMS;
    private ADASParameters adasParameters;
    private boolean enableLOCEE;
    private boolean enableWritingAllLocationPoints;
    private String clientDeviceId;
    private String timeZoneId;
    private int timeZoneOffset;
    private String mediaInscriptionTimeZoneId;
    private int mediaInscriptionTimeZoneOffset;
    private boolean enableTimeLapseVideo;


    @Nullable
    private String homeLocationId;
    @Nullable
    private String tag;
    private boolean uploadAllDVRData;
    private long stopDVRThreshold;
    private boolean continuousUpdate;
    private boolean didStartTripAutomatically;
    private boolean enableH265Encoding;
    /**
     * This default of 1 survives only on the Jackson path, because the constructor always
     * overwrites it from the asset configuration or the builder.
     */
    private int debugMediaDataTransfer = 1;

    @Nullable
    private String ignitionId;
    private int ignitionTripIndex;
    boolean disableVideoGenerationDuringTrip;
    private boolean useDashboardADASParameters;
    @Deprecated
    private Map<String, String> customTripAttributes;
    private boolean showPreview;
    /**
     * Set only when the stored config has a non-empty plan, for any camera type; otherwise it
     * stays null.
     */
    @Nullable
    String ridecamPlusPlan;
    private String cameraType;

    private AssetConfiguration.Configuration assetConfiguration;
    private long configFetchTime;

    private JSONObject assetMetadata;

    /**
     * Jackson fills the fields reflectively after this constructor, so no defaulting or package
     * gating runs for deserialized objects.
     */
    @JsonCreator
    private TripStartParameters() {

    }

    /**
     * The steps run in order because later ones depend on earlier ones. The config lookup must
     * come before package gating, and the ADAS fallback chain must come before anything reads
     * adasParameters. The time zone id must be resolved before its offset is computed.
     */
    TripStartParameters(Context context, @NonNull String cameraType, TripStartParametersBuilder builder) {
        this.requestId = builder.requestId;
        this.fleetId = builder.fleetId;
        this.assetId = builder.assetId;
        this.driverId = builder.getDriverId();

        // A null driver id from the builder becomes the literal "_UNASSIGNED", so getDriverId
        // never returns null for objects built here.
        if (this.driverId == null) {
            this.driverId = "_UNASSIGNED";
        }

        this.driverName = builder.driverName;

        // lmConfig is null when nothing is stored for this fleet and asset, so every later use of
        // it is guarded.
        LMConfig lmConfig = AdasEngine.loadConfig(context, builder.getFleetId(), builder.getAssetId());

        if(lmConfig != null) {
            this.assetConfiguration = lmConfig.getConfiguration();
        }

        // Guarantees a non-null assetConfiguration. The LOCEE, location-frequency and
        // transfer-level defaults below read its fields without null checks.
        if(this.assetConfiguration == null) {
            this.assetConfiguration = new AssetConfiguration.Configuration();
        }

        this.configFetchTime = PrefsStore.getConfigDate(context, builder.getFleetId(), builder.getAssetId());
        this.cameraType = cameraType;
        this.shouldCaptureMedia = builder.shouldCaptureMedia;
        this.enableDVR = builder.enableDVR;
        this.enableEDVR = builder.enableEDVR;
        this.enableADAS = false;
        this.enableDMS = false;

        // cameraType must be non-null. For RIDECAM_PLUS, ADAS and DMS come only from the plus
        // packages and stay false without them. The builder's DVR, EDVR and media flags pass
        // through untouched.
        if(this.cameraType.equals("RIDECAM_PLUS")) {
            if(lmConfig != null && lmConfig.getPlusPackages() != null) {
                this.enableADAS = lmConfig.getPlusPackages().isHasADASPackage();
                this.enableDMS = lmConfig.getPlusPackages().isHasDMSPackage();

            }

        } else {
            // Other cameras always get ADAS and never DMS. The builder's flags are ANDed with the
            // stored packages: a builder enableDVR of true with no DVR package yields false.
            this.enableADAS = true;
            this.enableDMS = false;

            if(lmConfig != null && lmConfig.getPackages() != null) {
                this.enableDVR = this.enableDVR && lmConfig.getPackages().isHasDVRPackage();
                this.enableEDVR = this.enableEDVR && lmConfig.getPackages().isHasEDVRPackage();
                this.shouldCaptureMedia = this.shouldCaptureMedia && lmConfig.getPackages().isHasVideoPackage();

            } else {
                this.enableDVR = false;
                this.enableEDVR = false;
            }

        }

        if(lmConfig != null) {
            // Dashboard parameters win only when the builder asks for them and the config has
            // them. The duty type is written onto the config's own ADASParameters object.
            if(builder.useDashboardADASParameters) {
                ADASParameters adasParameters = lmConfig.getAdasParameters();

                if (adasParameters != null) {
                    this.adasParameters = adasParameters;
                    this.adasParameters.setVehicleDutyType(lmConfig.getDutyType());
                }
            }

            this.assetMetadata = lmConfig.getMetadata();

            String ridecamPlusPlan = lmConfig.getRidecamPlusPlan();

            if(!SystemUtil.isNullOrEmpty(ridecamPlusPlan)) {
                this.ridecamPlusPlan = ridecamPlusPlan;
            }
        }

        // The fallback order is dashboard parameters, then builder parameters, then a
        // default-built set. This leaves adasParameters non-null, which toJsonNode relies on when
        // it calls toJsonNode on it.
        if(this.adasParameters == null) {
            this.adasParameters = builder.adasParameters;
        }

        if(this.adasParameters == null) {
            this.adasParameters = new ADASParameters.ADASParametersBuilder()
                    .build();
        }

        // Each of these three settings starts from the asset configuration, and a non-null boxed
        // builder value overrides it. For example, a builder enableLOCEE of false turns LOCEE off
        // even when crowdsourced speed signs are enabled in the config.
        this.enableLOCEE = assetConfiguration.enableCrowdsourcedSpeedsigns;
        if (builder.enableLOCEE != null) {
            this.enableLOCEE = builder.enableLOCEE;
        }

        // The capture frequency must be non-null, and only the exact string "high" enables writing
        // every location point.
        this.enableWritingAllLocationPoints = assetConfiguration.gpsLocationCaptureFrequency.equals("high");
        if (builder.enableWritingAllLocationPoints != null) {
            this.enableWritingAllLocationPoints = builder.enableWritingAllLocationPoints;
        }

        this.debugMediaDataTransfer = SystemUtil.parseQuality(assetConfiguration.debugMediaDataTransfer);
        if (builder.debugMediaDataTransfer != null) {
            this.debugMediaDataTransfer = builder.debugMediaDataTransfer;
        }

        this.clientDeviceId = builder.clientDeviceId;

        // A missing client device id falls back to the id reported for this device.
        if(this.clientDeviceId == null) {
            this.clientDeviceId = SystemUtil.getDeviceId(context);
        }


        // Timezone based stuff
        this.timeZoneId = builder.timeZoneId;

        // A missing time zone id falls back to the device's default zone.
        if(this.timeZoneId == null) {
            this.timeZoneId = TimeZone.getDefault().getID();
        }

        // The offset is taken at the current adjusted time, so it includes daylight saving in
        // effect now. A zone at UTC+5:30 gives 19800000 ms before TimeFormats.millisToMinutes
        // converts it.
        this.timeZoneOffset = TimeFormats.millisToMinutes(TimeZone.getTimeZone(this.timeZoneId).getOffset(SystemUtil.getAdjustedTime()));

        // An empty or null inscription zone makes media use the trip's zone id and offset computed
        // just above.
        if(!SystemUtil.isNullOrEmpty(builder.mediaInscribeTimeZoneId)) {
            this.mediaInscriptionTimeZoneId = builder.mediaInscribeTimeZoneId;
            this.mediaInscriptionTimeZoneOffset = TimeFormats.millisToMinutes(TimeZone.getTimeZone(this.mediaInscriptionTimeZoneId).getOffset(SystemUtil.getAdjustedTime()));

        } else {

            this.mediaInscriptionTimeZoneId = this.timeZoneId;
            this.mediaInscriptionTimeZoneOffset = this.timeZoneOffset;
        }


        this.enableTimeLapseVideo = builder.enableTimeLapseVideo;
        this.homeLocationId = builder.homeLocationId;

        // The builder's map is stored by reference, so later changes to that map show here.
        this.customTripAttributes = builder.customTripAttributes;

        this.tag = builder.tag;
        this.uploadAllDVRData = builder.uploadAllDVRData;
        this.stopDVRThreshold = builder.stopDVRThreshold;

        this.continuousUpdate = builder.continuousUpdate;

        this.didStartTripAutomatically = builder.didStartTripAutomatically;
        this.enableH265Encoding = builder.enableH265Encoding;
        this.disableVideoGenerationDuringTrip = builder.disableVideoGenerationDuringTrip;
        this.useDashboardADASParameters = builder.useDashboardADASParameters;
        this.showPreview = builder.showPreview;
    }

    public String getRequestId() {
        return requestId;
    }


    int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    int getMediaInscriptionTimeZoneOffset() {
        return mediaInscriptionTimeZoneOffset;
    }

    String getMediaInscriptionTimeZoneId() {
        return mediaInscriptionTimeZoneId;
    }

    public String getTimeZoneId() {
        return timeZoneId;
    }

    String getDriverId() {
        return driverId;
    }

    ADASParameters getAdasParameters() {
        return adasParameters;
    }

    public boolean isUseDashboardADASParameters() {
        return useDashboardADASParameters;
    }

    String getTag() {
        return tag;
    }

    public boolean isEnableContinuousUpdate() {
        return continuousUpdate;
    }

    String getClientDeviceId() {
        return clientDeviceId;
    }

    String getFleetId() {
        return fleetId;
    }

    String getHomeLocationId() {
        return homeLocationId;
    }

    String getAssetId() {
        return assetId;
    }

    public Map<String, String> getCustomTripAttributes() {
        return customTripAttributes;
    }

    boolean isMediaCaptureEnabled() {
        return shouldCaptureMedia;
    }

    boolean isEnableDVR() {
        return enableDVR;
    }

    boolean isEnableEDVR() {
        return enableEDVR;
    }

    boolean isEnableADAS() {
        return enableADAS;
    }

    boolean isEnableDMS() {
        return enableDMS;
    }

    boolean isEnableTimeLapseVideo() {
        return enableTimeLapseVideo;
    }

    @Nullable
    public String getDriverName() {
        return driverName;
    }

    boolean isShowPreview() {
        return showPreview;
    }

    boolean isEnableLOCEE() {
        return enableLOCEE;
    }

    /**
     * Setters here and below change state after construction, which affects equals, hashCode and
     * toJsonNode.
     */
    void setEnableLOCEE(boolean enable) {
        this.enableLOCEE = enable;
    }

    public boolean enableWritingAllLocationPoints() {
        return this.enableWritingAllLocationPoints;
    }

    void setEnableWritingAllLocationPoints(boolean enable) {
        this.enableWritingAllLocationPoints = enable;
    }

    boolean isEnableH265Encoding() {
        return enableH265Encoding;
    }

    public int getDebugMediaDataTransfer() {
        return debugMediaDataTransfer;
    }

    void setDebugMediaDataTransfer(int debugMediaDataTransfer) {
        this.debugMediaDataTransfer = debugMediaDataTransfer;
    }

    @Nullable
    String getIgnitionId() {
        return ignitionId;
    }

    int getIgnitionTripIndex() {
        return ignitionTripIndex;
    }


    /**
     * The ignition id and index are set only through these setters, never by the constructor, so
     * they start as null and 0.
     */
    void setIgnitionId(String ignitionId) {
        this.ignitionId = ignitionId;
    }

    void setIgnitionTripIndex(int ignitionTripIndex) {
        this.ignitionTripIndex = ignitionTripIndex;
    }

    boolean shouldUploadAllDVRData() {
        return this.uploadAllDVRData;
    }

    boolean isDisableVideoGenerationDuringTrip() {
        return this.disableVideoGenerationDuringTrip;
    }

    public long getStopDVRThreshold() {
        return stopDVRThreshold;
    }

    boolean isDidStartTripAutomatically() {
        return didStartTripAutomatically;
    }

    void setContinuousUpdate(boolean enable) {
        this.continuousUpdate = enable;
    }

    String getCameraType() {
        return cameraType;
    }

    @Nullable
    String getRidecamPlusPlan() {
        return ridecamPlusPlan;
    }

    AssetConfiguration.Configuration getAssetConfiguration() {
        return this.assetConfiguration;
    }

    /**
     * Builds the package list from the final flags. For RIDECAM_PLUS with DVR and ADAS on, it
     * gives [DVR, G-sensor, ADAS]. For other cameras with media and EDVR on, it gives [Base,
     * Video, EDvr]. Since G-sensor or Base is always added, the list is never empty.
     */
    ArrayList<String> getPackages() {
        ArrayList<String> packages = new ArrayList<>();

        if(this.cameraType.equals("RIDECAM_PLUS")) {


            if (this.isEnableDVR()) {
                packages.add("DVR");
            }

            if (this.isEnableEDVR()) {
                packages.add("EDVR");
            }

            packages.add("G-sensor");

            if(this.isEnableADAS()) {
                packages.add("ADAS");
            }

            if(this.isEnableDMS()) {
                packages.add("DMS");
            }

        } else {

            packages.add("Base");

            if (this.isMediaCaptureEnabled()) {
                packages.add(PACKAGE_VIDEO);
            }

            if (this.isEnableDVR()) {
                packages.add(PACKAGE_DVR);
            }

            if (this.isEnableEDVR()) {
                packages.add(PACKAGE_EDVR);
            }

        }

        return packages;
    }

    /**
     * Joins with commas and no trailing separator, for example "Base,Video,EDvr".
     */
    String getDelimitedPackageString() {
        ArrayList<String> packages  = getPackages();

        StringBuilder builder = new StringBuilder();

        for(int i = 0; i < packages.size(); i++){
            builder.append(packages.get(i));

            if(i != packages.size() - 1){
                builder.append(',');
            }
        }

        return builder.toString();

    }

    /**
     * Produces a JSON array string such as ["Base","Dvr"] from the same list.
     */
    String getPackageJSONArrayString() {
        ArrayList<String> packages  = getPackages();

        JSONArray packagesArray = new JSONArray();

        for(String p : packages) {
            packagesArray.put(p);
        }

        return packagesArray.toString();

    }

    JSONObject getAssetMetadata() {
        return this.assetMetadata;
    }

    /**
     * Returns null, not an empty object, when the config had no metadata.
     */
    String getAssetMetadataJSONObjectString() {
        JSONObject assetMetadata = getAssetMetadata();

        if(assetMetadata == null) {
            return null;
        }

        return assetMetadata.toString();
    }

    /**
     * Writes a fixed subset of fields. Null strings such as driverName or tag go out as JSON
     * nulls. The flag for disabling video generation is written inverted as mp4GenDuringTripByApp.
     * The transfer level is written by name and the config fetch time as an ISO string.
     */
    ObjectNode toJsonNode() {

        ObjectNode json = new ObjectNode(JsonNodeFactory.instance);

        json.put("timeZoneId",getTimeZoneId());
        json.put("mediaInscriptionTimeZoneId",getMediaInscriptionTimeZoneId());
        json.put("driverId",getDriverId());
        json.put("driverName",getDriverName());
        json.set("adasParameters",getAdasParameters().toJsonNode());
        json.put("useDashboardADASParameters",isUseDashboardADASParameters());
        json.put("tag",getTag());
        json.put("fleetId",getFleetId());
        json.put("enableDVR",isEnableDVR());
        json.put("enableEDVR",isEnableEDVR());
        json.put("enableLOCEE",isEnableLOCEE());
        json.put("stopDVRThreshold",getStopDVRThreshold());
        json.put("mp4GenDuringTripByApp",!isDisableVideoGenerationDuringTrip());
        json.put("enableH265Encoding",isEnableH265Encoding());
        json.put("enableWritingAllLocationPoints", enableWritingAllLocationPoints);
        json.put("debugMediaDataTransfer", SystemUtil.transferLevelName(debugMediaDataTransfer));
        json.put("configFetchTime", TimeFormats.formatIso(configFetchTime));

        return json;
    }

    /**
     * Compares configFetchTime and the computed offsets along with the identity fields. Two
     * objects built from the same builder can therefore differ if the stored config date or the
     * zone offset changed between builds.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        TripStartParameters that = (TripStartParameters) o;
        return shouldCaptureMedia == that.shouldCaptureMedia &&
                enableDVR == that.enableDVR &&
                enableEDVR == that.enableEDVR &&
                enableLOCEE == that.enableLOCEE &&
                useDashboardADASParameters == that.useDashboardADASParameters &&
                timeZoneOffset == that.timeZoneOffset &&
                mediaInscriptionTimeZoneOffset == that.mediaInscriptionTimeZoneOffset &&
                showPreview == that.showPreview &&
                enableTimeLapseVideo == that.enableTimeLapseVideo &&
                stopDVRThreshold == that.stopDVRThreshold &&
                enableH265Encoding == that.enableH265Encoding &&
                ignitionTripIndex == that.ignitionTripIndex &&
                debugMediaDataTransfer == that.debugMediaDataTransfer &&
                disableVideoGenerationDuringTrip == that.disableVideoGenerationDuringTrip &&
                continuousUpdate == that.continuousUpdate &&
                didStartTripAutomatically == that.didStartTripAutomatically &&
                uploadAllDVRData == that.uploadAllDVRData &&
                enableWritingAllLocationPoints == that.enableWritingAllLocationPoints &&
                configFetchTime == that.configFetchTime &&
                enableADAS == that.enableADAS &&
                enableDMS == that.enableDMS &&
                Objects.equals(requestId, that.requestId) &&
                Objects.equals(fleetId, that.fleetId) &&
                Objects.equals(assetId, that.assetId) &&
                Objects.equals(driverId, that.driverId) &&
                Objects.equals(driverName, that.driverName) &&
                Objects.equals(adasParameters, that.adasParameters) &&
                Objects.equals(tag, that.tag) &&
                Objects.equals(clientDeviceId, that.clientDeviceId) &&
                Objects.equals(timeZoneId, that.timeZoneId) &&
                Objects.equals(mediaInscriptionTimeZoneId, that.mediaInscriptionTimeZoneId) &&
                Objects.equals(homeLocationId, that.homeLocationId) &&
                Objects.equals(ignitionId, that.ignitionId) &&
                Objects.equals(customTripAttributes, that.customTripAttributes) &&
                Objects.equals(cameraType, that.cameraType) &&
                Objects.equals(ridecamPlusPlan, that.ridecamPlusPlan) &&
                Objects.equals(assetMetadata, that.assetMetadata);
    }



    /**
     * Hashes the same fields that equals compares, so equal objects hash alike. assetConfiguration
     * is left out of both.
     */
    @Override
    public int hashCode() {
        return Objects.hash(requestId, fleetId, assetId, driverId, driverName, shouldCaptureMedia, enableDVR, enableEDVR, enableLOCEE, adasParameters, useDashboardADASParameters, tag, clientDeviceId, timeZoneId, timeZoneOffset, mediaInscriptionTimeZoneId, mediaInscriptionTimeZoneOffset, showPreview, enableTimeLapseVideo, stopDVRThreshold, homeLocationId, enableH265Encoding, ignitionId, ignitionTripIndex, debugMediaDataTransfer, disableVideoGenerationDuringTrip, continuousUpdate, didStartTripAutomatically, uploadAllDVRData, enableWritingAllLocationPoints, customTripAttributes, cameraType, ridecamPlusPlan, configFetchTime, enableADAS, enableDMS, assetMetadata);
    }
}
