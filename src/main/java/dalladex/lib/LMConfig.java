/*
 * Turns an asset configuration JSON string into an immutable snapshot: identity fields, camera
 * type, package entitlements, optional metadata and a fully built ADASParameters. parse is the
 * entry point; it runs the private constructor, which reads simple fields with org.json, maps the
 * whole string onto AssetConfiguration through SystemUtil's mapper, and then copies that
 * configuration's flat fields into per-violation settings. The camera type picks which of two
 * package sets is filled, and hasDvrPackage and isHasVideoPackage answer entitlement questions
 * from whichever set exists. All fields are final and set once, so a changed config needs a fresh
 * parse.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * After construction exactly one of packages and plusPackages is non-null, chosen by cameraType;
 * ridecamPlusPlan is non-null only alongside plusPackages.
 */
public class LMConfig {
    private final String assetId;
    private final Packages packages;
    private final PlusPackages plusPackages;
    private final String fleetId;
    private final boolean active;
    private final String dutyType;
    private final ADASParameters adasParameters;
    private final AssetConfiguration.Configuration configuration;
    private final String cameraType;
    private final String ridecamPlusPlan;

    /**
     * Raw metadata object from the config, or null when the key is absent.
     */
    private final JSONObject metadata;

    /**
     * Returns null for a null string, and also when parsing throws JSONException or IOException,
     * for example when assetId or fleetId is missing or the text is not JSON; the stack trace is
     * printed and nothing is rethrown, so callers must null-check the result.
     */
    static LMConfig parse(String configStr) {
        if(configStr == null) return null;
        LMConfig lmConfig = null;
        try {
            lmConfig = new LMConfig(configStr);
        }
        catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        // lmConfig is still null here if the constructor threw.
        return lmConfig;
    }

    /**
     * Throws instead of returning a partly filled object, so a half-read config never escapes;
     * being private, only parse in this class runs it and turns these failures into null.
     */
    private LMConfig(String configStr) throws JSONException, IOException {
        final JSONObject config = new JSONObject(configStr);
        // getString makes assetId mandatory: a missing key throws JSONException and the whole
        // parse yields null.
        assetId = config.getString("assetId");

        // A missing cameraType falls back to "RIDECAM", which takes the standard-packages branch
        // below.
        cameraType = config.optString("cameraType", "RIDECAM");

        // The comparison is exact and case-sensitive: only "RIDECAM_PLUS" reads the plus package
        // arrays and the plan (default "STANDARD"); any other value, such as "ridecam_plus" or the
        // "RIDECAM" default, reads the standard arrays and leaves the plan null.
        if (cameraType.equals("RIDECAM_PLUS")) {
            plusPackages = new PlusPackages(readPlusPackages(config));
            packages = null;
            ridecamPlusPlan = config.optString("ridecamPlusPlan", "STANDARD");
        } else {
            packages = new Packages(readPackages(config));
            plusPackages = null;
            ridecamPlusPlan = null;
        }

        // has is true whenever the key exists, and getJSONObject then throws if the value is not
        // an object, so such a metadata value makes parse return null rather than just dropping
        // metadata.
        metadata = config.has("metadata") ? config.getJSONObject("metadata") : null;

        // fleetId is mandatory like assetId; active defaults to false and dutyType to "light" when
        // absent.
        fleetId = config.getString("fleetId");
        active = config.optBoolean("active", false);
        dutyType = config.optString("dutyType", "light");
        // Maps the entire config string, not just one sub-object, onto AssetConfiguration and
        // keeps its nested configuration; mapping failures surface as IOException and make parse
        // return null.
        configuration = SystemUtil.getJsonMapper().readValue(configStr, AssetConfiguration.class).configuration;

        // This local shadows the field of the same name, and every configuration reference in the
        // builder chain below reads from it.
        AssetConfiguration.Configuration configuration = SystemUtil.getJsonMapper().readValue(configStr, AssetConfiguration.class).configuration;
        // Each violation type gets its own builder fed from flat configuration fields named by
        // violation suffix (Speeding, StopSign, HardBraking and so on); a value copied from the
        // wrong suffix still compiles, so match suffix to block when editing. Image resolution
        // converts via SystemUtil.resolutionToInt, each video resolution via
        // CaptureUtils.parseResolution. For speeding and upper speed limit, a media type of
        // "video" in any case, e.g. "Video", keeps video, while any other string such as "image"
        // sets captureImageInsteadOfVideo. The nine LOCEE values are passed positionally, so their
        // order must match setLOCEEConfiguration's parameters.
        adasParameters = new ADASParameters.ADASParametersBuilder()
                .setEventImageQuality(configuration.eventImageQuality)
                .setEventImageResolution(SystemUtil.resolutionToInt(configuration.eventImageResolution))
                .setNumOfDaysForEDVR(configuration.edvrStorageDuration)
                .setForcePushViolationsToCloud(configuration.forcePushAllViolations)
                .setUsePreviousTGCalibration(configuration.usePreviousLaneCalibration)
                .setSpeedingViolationConfig(ViolationConfiguration.Speeding.builder()
                        .setEnabled(configuration.speedingEnabled)
                        .setSpeedAllowance(configuration.speedingAllowance)
                        .setMinimumPostedSpeedEnforced(configuration.minimumPostedSpeedEnforced)
                        .setIgnoreSchoolZoneSpeeding(configuration.ignoreSchoolZoneSpeedingViolations)
                        .setCaptureImageInsteadOfVideo(!configuration.eventMediaTypeSpeeding.equalsIgnoreCase("video"))
                        .setViolationMediaFlag(configuration.captureMediaOnEventSpeeding)
                        .setPastDuration(configuration.preEventVideoDurationSpeeding)
                        .setFutureDuration(configuration.postEventVideoDurationSpeeding)
                        .setQuality(configuration.eventVideoQualitySpeeding)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionSpeeding))
                        .setEnableForEDVR(configuration.speedingEDVREnabled)
                        .setMediaType(configuration.speedingEventVideoType)
                        .build())
                .setStopSignViolationConfig(ViolationConfiguration.StopSign.builder()
                        .setAllowedMaximumSpeed(configuration.stopSignMaximumSpeed)
                        .setEnabled(configuration.stopSignEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventStopSignViolation)
                        .setPastDuration(configuration.preEventVideoDurationStopSign)
                        .setFutureDuration(configuration.postEventVideoDurationStopSign)
                        .setQuality(configuration.eventVideoQualityStopSignViolation)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionStopSignViolation))
                        .setEnableForEDVR(configuration.stopSignEDVREnabled)
                        .setMediaType(configuration.stopSignEventVideoType)
                        .build())
                .setHardBrakingViolationConfig(ViolationConfiguration.HardBraking.builder()
                        .setEnabled(configuration.hardBrakingEnabled)
                        .setThreshold(configuration.hardBrakingThreshold)
                        .setViolationMediaFlag(configuration.captureMediaOnEventHardBraking)
                        .setPastDuration(configuration.preEventVideoDurationHardBraking)
                        .setFutureDuration(configuration.postEventVideoDurationHardBraking)
                        .setQuality(configuration.eventVideoQualityHardBraking)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionHardBraking))
                        .setEnableForEDVR(configuration.hardBrakingEDVREnabled)
                        .setMediaType(configuration.hardBrakingEventVideoType)
                        .build())
                .setHarshAccelerationViolationConfig(ViolationConfiguration.HarshAcceleration.builder()
                        .setEnabled(configuration.harshAccelerationEnabled)
                        .setThreshold(configuration.harshAccelerationThreshold)
                        .setViolationMediaFlag(configuration.captureMediaOnEventHarshAcceleration)
                        .setPastDuration(configuration.preEventVideoDurationHarshAcceleration)
                        .setFutureDuration(configuration.postEventVideoDurationHarshAcceleration)
                        .setQuality(configuration.eventVideoQualityHarshAcceleration)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionHarshAcceleration))
                        .setEnableForEDVR(configuration.harshAccelerationEDVREnabled)
                        .setMediaType(configuration.harshAccelerationEventVideoType)
                        .build())
                .setCorneringViolationConfig(ViolationConfiguration.Cornering.builder()
                        .setEnabled(configuration.corneringEnabled)
                        .setThreshold(configuration.corneringThreshold)
                        .setViolationMediaFlag(configuration.captureMediaOnEventCornering)
                        .setPastDuration(configuration.preEventVideoDurationCornering)
                        .setFutureDuration(configuration.postEventVideoDurationCornering)
                        .setQuality(configuration.eventVideoQualityCornering)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionCornering))
                        .setEnableForEDVR(configuration.corneringEDVREnabled)
                        .setMediaType(configuration.corneringEventVideoType)
                        .build())
                .setAnomalyViolationConfig(ViolationConfiguration.Anomaly.builder()
                        .setEnabled(configuration.anomalyEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventAnomaly)
                        .setPastDuration(configuration.preEventVideoDurationAnomaly)
                        .setFutureDuration(configuration.postEventVideoDurationAnomaly)
                        .setQuality(configuration.eventVideoQualityAnomaly)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionAnomaly))
                        .setEnableForEDVR(configuration.anomalyEDVREnabled)
                        .setMediaType(configuration.anomalyEventVideoType)
                        .build())
                .setTailGatingViolationConfig(ViolationConfiguration.TailGating.builder()
                        .setCaptureImageForTailGatingWarning(configuration.captureImageOnWarningTailgating)
                        .setSensitivity(configuration.tailgatingSensitivity)
                        .setEnabled(configuration.tailgatingEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventTailgating)
                        .setPastDuration(configuration.preEventVideoDurationTailgating)
                        .setFutureDuration(configuration.postEventVideoDurationTailgating)
                        .setQuality(configuration.eventVideoQualityTailgating)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionTailgating))
                        .setEnableForEDVR(configuration.tailgatingEDVREnabled)
                        .setMediaType(configuration.tailgatingEventVideoType)
                        .build())
                .setLaneDepartureViolationConfig(ViolationConfiguration.LaneDeparture.builder()
                        .setEnabled(configuration.laneDepartureEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventLaneDeparture)
                        .setPastDuration(configuration.preEventVideoDurationLaneDeparture)
                        .setFutureDuration(configuration.postEventVideoDurationLaneDeparture)
                        .setQuality(configuration.eventVideoQualityLaneDeparture)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionLaneDeparture))
                        .setEnableForEDVR(configuration.laneDepartureEDVREnabled)
                        .setMediaType(configuration.laneDepartureEventVideoType)
                        .build())
                .setLaneDriftViolationConfig(ViolationConfiguration.LaneDrift.builder()
                        .setEnabled(configuration.laneDriftEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventLaneDrift)
                        .setPastDuration(configuration.preEventVideoDurationLaneDrift)
                        .setFutureDuration(configuration.postEventVideoDurationLaneDrift)
                        .setQuality(configuration.eventVideoQualityLaneDrift)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionLaneDrift))
                        .setEnableForEDVR(configuration.laneDriftEDVREnabled)
                        .setMediaType(configuration.laneDriftEventVideoType)
                        .build())
                .setUpperSpeedLimitViolationConfig(ViolationConfiguration.UpperSpeedLimit.builder()
                        .setSpeedLimit(configuration.speedUpperLimit)
                        .setCaptureImageInsteadOfVideo(!configuration.eventMediaTypeMaxSpeed.equalsIgnoreCase("video"))
                        .setEnabled(configuration.maxSpeedEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventMaxSpeed)
                        .setPastDuration(configuration.preEventVideoDurationMaxSpeed)
                        .setFutureDuration(configuration.postEventVideoDurationMaxSpeed)
                        .setQuality(configuration.eventVideoQualityMaxSpeed)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionMaxSpeed))
                        .setEnableForEDVR(configuration.maxSpeedEDVREnabled)
                        .setMediaType(configuration.maxSpeedEventVideoType)
                        .build())
                .setDistractedDrivingViolationConfig(ViolationConfiguration.DistractedDriving.builder()
                        .setEnabled(configuration.distractedDrivingEnabled)
                        .setViolationMediaFlag(configuration.captureMediaOnEventDistractedDriving)
                        .setPastDuration(configuration.preEventVideoDurationDistractedDriving)
                        .setFutureDuration(configuration.postEventVideoDurationDistractedDriving)
                        .setQuality(configuration.eventVideoQualityDistractedDriving)
                        .setResolutionId(CaptureUtils.parseResolution(configuration.eventVideoResolutionDistractedDriving))
                        .setEnableForEDVR(configuration.distractedDrivingEDVREnabled)
                        .setMediaType(configuration.distractedDrivingEventVideoType)
                        .build())
                .setLOCEEConfiguration(configuration.loceeQueryCacheHalfTileSizeKm, configuration.loceeMaxBearingDiffDegrees,
                        configuration.loceeMaxMatchDistanceKm, configuration.loceeTilePaddingKm,
                        configuration.loceeTileBorderKm, configuration.loceeTileHalfSideLengthKm,
                        configuration.loceeAccuracyPaddingKm, configuration.loceeMinTileWidthKm,
                        configuration.loceeMaxOverlapForOldBoxDeletion)
                .build();
    }

    /**
     * Concatenates the "packages" array and then the "standardPackages" array into one list;
     * either may be missing and is skipped, and duplicates are kept, so ["A"] followed by
     * ["A","B"] gives ["A","A","B"]. A non-array value under either key is treated as missing by
     * optJSONArray.
     */
    private static List<String> readPackages(JSONObject configObj) throws JSONException {
        List<String> packages = new ArrayList<>();
        JSONArray pkgs = configObj.optJSONArray("packages");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                // An element that getString cannot read throws JSONException, which fails the
                // whole parse.
                packages.add(pkgs.getString(i));
            }
        }
        pkgs = configObj.optJSONArray("standardPackages");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                packages.add(pkgs.getString(i));
            }
        }

        return packages;
    }

    /**
     * Same merge as readPackages, but from "plusPackages" then "standardPackagesPlus", and used
     * only for RIDECAM_PLUS configs.
     */
    private static List<String> readPlusPackages(JSONObject configObj) throws JSONException {
        List<String> packages = new ArrayList<>();
        JSONArray pkgs = configObj.optJSONArray("plusPackages");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                packages.add(pkgs.getString(i));
            }
        }
        pkgs = configObj.optJSONArray("standardPackagesPlus");
        if (pkgs != null) {
            for (int i = 0; i < pkgs.length(); i++) {
                packages.add(pkgs.getString(i));
            }
        }

        return packages;
    }

    /**
     * True when the package set in use reports either a DVR or an EDVR package; the null checks
     * let one expression cover both camera types, since the constructor fills only one set.
     */
    final boolean hasDvrPackage() {
        return (plusPackages != null && (plusPackages.isHasDVRPackage() || plusPackages.isHasEDVRPackage())) ||
                (packages != null && (packages.isHasDVRPackage() || packages.isHasEDVRPackage()));
    }

    /**
     * Plus configs count as having video whatever their package list holds, while standard configs
     * defer to Packages.
     */
    public boolean isHasVideoPackage() {
        if (plusPackages != null) {
            return true;
        } else if (packages != null) {
            return packages.isHasVideoPackage();
        }
        return false;
    }

    public String getAssetId() {
        return assetId;
    }

    public String getFleetId() {
        return fleetId;
    }

    public boolean isActive() {
        return active;
    }

    public String getDutyType() {
        return dutyType;
    }

    public ADASParameters getAdasParameters() {
        return adasParameters;
    }

    /**
     * Package-private, so code outside dalladex.lib reaches the settings only through the derived
     * ADASParameters from getAdasParameters.
     */
    final AssetConfiguration.Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Null when the config had no "metadata" key.
     */
    @Nullable
    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Non-null only when cameraType was exactly "RIDECAM_PLUS", in which case getPackages returns
     * null.
     */
    @Nullable
    public PlusPackages getPlusPackages() {
        return plusPackages;
    }

    /**
     * Non-null for every camera type other than "RIDECAM_PLUS".
     */
    @Nullable
    public Packages getPackages() {
        return packages;
    }

    /**
     * Holds "RIDECAM" when the config had no cameraType key.
     */
    public String getCameraType() {
        return cameraType;
    }

    /**
     * Null for non-plus configs; for plus configs it defaults to "STANDARD" when the key is
     * absent.
     */
    @Nullable
    public String getRidecamPlusPlan() {
        return ridecamPlusPlan;
    }
}
