/*
 * Per-company camera event settings, one row for each vehicle type, keyed by companyId plus
 * vehicleType. For each event kind the fields repeat a pattern: an enable flag, a no-media flag,
 * resolution and video quality codes, a future and usually a past duration, and for some kinds a
 * Double threshold with a critical counterpart and its own enable flag. Gson fills each field that
 * has @SerializedName; companyId and changeDate have none, so Gson maps them only by field name.
 * Thresholds are boxed Doubles stored through DoubleConverter.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.Data.Converters.DoubleConverter;
import com.milafen.encompassvideo.Data.Converters.LMVehicleTypeClassificationConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Utility.Enums;

import org.joda.time.DateTime;

@Entity(primaryKeys = { "companyId", "vehicleType" })
public class VideoSettings {

    // Part of the primary key but without @SerializedName, so Gson fills it only from a JSON key
    // literally named companyId; otherwise it must be set before the row is stored.
    @NonNull
    public String companyId;

    // Gson reads this only from a key named changeDate; it is nullable and stored through
    // UTCDateTimeConverter.
    public @TypeConverters({UTCDateTimeConverter.class}) DateTime changeDate;

    // Second half of the key, so each company holds at most one settings row per vehicle type;
    // Unit.videoSettingVehicleTypeEnum has the same enum type.
    @SerializedName("VehicleType")
    @NonNull
    @TypeConverters({LMVehicleTypeClassificationConverter.class})
    public Enums.LMVehicleTypeClassification vehicleType;

    // The speed sign group carries only a future duration, while most other groups also have a
    // past duration.
    @SerializedName("EnableSpeedSignEvents")
    @NonNull
    public boolean enableSpeedSignEvents;

    // A boxed Double marked @NonNull. Gson leaves it null when the JSON lacks the key, so it needs
    // a value before the row is written; the other Double thresholds follow the same rule.
    @SerializedName("SpeedSignGraceOverSpeedCriticalThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double speedSignGraceOverSpeedCriticalThreshold;

    // Stored in its own column beside the threshold above, so turning the critical check off
    // leaves the threshold value in place.
    @SerializedName("EnableSpeedSignGraceOverSpeedCriticalThreshold")
    @NonNull
    public boolean enableSpeedSignGraceOverSpeedCriticalThreshold;

    @SerializedName("SpeedSignUpperSpeedThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double speedSignUpperSpeedThreshold;

    @SerializedName("SpeedSignGraceOverSpeedThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double speedSignGraceOverSpeedThreshold;

    // The no-media and image flags are plain booleans and read false when they are absent from the
    // JSON.
    @SerializedName("SpeedSignNoMediaFlag")
    @NonNull
    public boolean speedSignNoMediaFlag;

    @SerializedName("SpeedSignViolationImageFlag")
    @NonNull
    public boolean speedSignViolationImageFlag;

    // Durations, resolution and quality are stored as raw ints with no converter, and they read 0
    // when the JSON omits them.
    @SerializedName("SpeedSignEVFutureDuration")
    @NonNull
    public int speedSignEVFutureDuration;

    @SerializedName("SpeedSignResolution")
    @NonNull
    public int speedSignResolution;

    @SerializedName("SpeedSignVideoQuality")
    @NonNull
    public int speedSignVideoQuality;

    // Harsh corner group: one base threshold plus a critical threshold with its own enable flag,
    // and both past and future durations.
    @SerializedName("EnableHarshCornerEvents")
    @NonNull
    public boolean enableHarshCornerEvents;

    @SerializedName("HarshCornerThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double harshCornerThreshold;

    // As with the speed sign pair, this critical enable flag and the critical value below are
    // independent columns.
    @SerializedName("EnableHarshCornerCriticalThreshold")
    @NonNull
    public boolean enableHarshCornerCriticalThreshold;

    @SerializedName("HarshCornerNoMediaFlag")
    @NonNull
    public boolean harshCornerNoMediaFlag;

    @SerializedName("HarshCornerCriticalThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double harshCornerCriticalThreshold;

    @SerializedName("HarshCornerEVFutureDuration")
    @NonNull
    public int harshCornerEVFutureDuration;

    @SerializedName("HarshCornerEVPastDuration")
    @NonNull
    public int harshCornerEVPastDuration;

    @SerializedName("HarshCornerResolution")
    @NonNull
    public int harshCornerResolution;

    @SerializedName("HarshCornerVideoQuality")
    @NonNull
    public int harshCornerVideoQuality;

    // Harsh acceleration group. Its enable flag comes after the thresholds in field order, which
    // changes nothing for Gson or Room mapping, since both match by name.
    @SerializedName("HarshAccelThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double harshAccelThreshold;

    @SerializedName("EnableHarshAccelCriticalThreshold")
    @NonNull
    public boolean enableHarshAccelCriticalThreshold;

    @SerializedName("HarshAccelNoMediaFlag")
    @NonNull
    public boolean harshAccelNoMediaFlag;

    @SerializedName("HarshAccelCriticalThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double harshAccelCriticalThreshold;

    @SerializedName("HarshAccelResolution")
    @NonNull
    public int harshAccelResolution;

    @SerializedName("HarshAccelVideoQuality")
    @NonNull
    public int harshAccelVideoQuality;

    @SerializedName("EnableHarshAccelEvents")
    @NonNull
    public boolean enableHarshAccelEvents;

    @SerializedName("HarshAccelEVFutureDuration")
    @NonNull
    public int harshAccelEVFutureDuration;

    @SerializedName("HarshAccelEVPastDuration")
    @NonNull
    public int harshAccelEVPastDuration;

    // The harsh brake group mirrors harsh acceleration field for field, with the same JSON key
    // pattern.
    @SerializedName("HarshBrakeThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double harshBrakeThreshold;

    @SerializedName("EnableHarshBrakeCriticalThreshold")
    @NonNull
    public boolean enableHarshBrakeCriticalThreshold;

    @SerializedName("HarshBrakeNoMediaFlag")
    @NonNull
    public boolean harshBrakeNoMediaFlag;

    @SerializedName("HarshBrakeCriticalThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double harshBrakeCriticalThreshold;

    @SerializedName("HarshBrakeResolution")
    @NonNull
    public int harshBrakeResolution;

    @SerializedName("HarshBrakeVideoQuality")
    @NonNull
    public int harshBrakeVideoQuality;

    @SerializedName("EnableHarshBrakeEvents")
    @NonNull
    public boolean enableHarshBrakeEvents;

    @SerializedName("HarshBrakeEVFutureDuration")
    @NonNull
    public int harshBrakeEVFutureDuration;

    @SerializedName("HarshBrakeEVPastDuration")
    @NonNull
    public int harshBrakeEVPastDuration;

    // The anomaly group has no threshold of any kind, only flags, durations, resolution and
    // quality.
    @SerializedName("AnomalyNoMediaFlag")
    @NonNull
    public boolean anomalyNoMediaFlag;

    @SerializedName("AnomalyResolution")
    @NonNull
    public int anomalyResolution;

    @SerializedName("AnomalyVideoQuality")
    @NonNull
    public int anomalyVideoQuality;

    @SerializedName("EnableAnomalyEvents")
    @NonNull
    public boolean enableAnomalyEvents;

    @SerializedName("AnomalyEVFutureDuration")
    @NonNull
    public int anomalyEVFutureDuration;

    @SerializedName("AnomalyEVPastDuration")
    @NonNull
    public int anomalyEVPastDuration;

    // Lane drift uses an int severity in place of a Double threshold and has no critical enable
    // flag.
    @SerializedName("EnableLaneDriftEvents")
    @NonNull
    public boolean enableLaneDriftEvents;

    @SerializedName("LaneDriftSeverity")
    @NonNull
    public int laneDriftSeverity;

    @SerializedName("LaneDriftNoMediaFlag")
    @NonNull
    public boolean laneDriftNoMediaFlag;

    @SerializedName("LaneDriftEVFutureDuration")
    @NonNull
    public int laneDriftEVFutureDuration;

    @SerializedName("LaneDriftEVPastDuration")
    @NonNull
    public int laneDriftEVPastDuration;

    @SerializedName("LaneDriftResolution")
    @NonNull
    public int laneDriftResolution;

    @SerializedName("LaneDriftVideoQuality")
    @NonNull
    public int laneDriftVideoQuality;

    // Lane departure has neither a threshold nor a severity, only its enable flag, media flag,
    // durations, resolution and quality.
    @SerializedName("EnableLaneDepartureEvents")
    @NonNull
    public boolean enableLaneDepartureEvents;

    @SerializedName("LaneDepartureNoMediaFlag")
    @NonNull
    public boolean laneDepartureNoMediaFlag;

    @SerializedName("LaneDepartureEVFutureDuration")
    @NonNull
    public int laneDepartureEVFutureDuration;

    @SerializedName("LaneDepartureEVPastDuration")
    @NonNull
    public int laneDepartureEVPastDuration;

    @SerializedName("LaneDepartureResolution")
    @NonNull
    public int laneDepartureResolution;

    @SerializedName("LaneDepartureVideoQuality")
    @NonNull
    public int laneDepartureVideoQuality;

    // Tailgating keeps two flags besides enable and no-media, plus a Double sensitivity and a
    // critical sensitivity with its own enable flag.
    @SerializedName("EnableTailgatingEvents")
    @NonNull
    public boolean enableTailgatingEvents;

    @SerializedName("TailgatingPreviousCalibFlag")
    @NonNull
    public boolean tailgatingPreviousCalibFlag;

    @SerializedName("TailgatingSensitivityCriticalThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double tailgatingSensitivityCriticalThreshold;

    @SerializedName("EnableTailgatingSensitivityCriticalThreshold")
    @NonNull
    public boolean enableTailgatingSensitivityCriticalThreshold;

    @SerializedName("TailgatingEVPastDuration")
    @NonNull
    public int tailgatingEVPastDuration;

    @SerializedName("TailgatingResolution")
    @NonNull
    public int tailgatingResolution;

    @SerializedName("TailgatingVideoQuality")
    @NonNull
    public int tailgatingVideoQuality;

    @SerializedName("TailgatingEVFutureDuration")
    @NonNull
    public int tailgatingEVFutureDuration;

    @SerializedName("TailgatingNoMediaFlag")
    @NonNull
    public boolean tailgatingNoMediaFlag;

    @SerializedName("TailgatingSensitivity")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double tailgatingSensitivity;

    @SerializedName("TailgatingWarningImageFlag")
    @NonNull
    public boolean tailgatingWarningImageFlag;

    // The stop sign group carries a future duration only, like the speed sign group.
    @SerializedName("EnableStopSignEvents")
    @NonNull
    public boolean enableStopSignEvents;

    @SerializedName("StopSignEVFutureDuration")
    @NonNull
    public int stopSignEVFutureDuration;

    @SerializedName("StopSignNoMediaFlag")
    @NonNull
    public boolean stopSignNoMediaFlag;

    @SerializedName("StopSignResolution")
    @NonNull
    public int stopSignResolution;

    @SerializedName("StopSignVideoQuality")
    @NonNull
    public int stopSignVideoQuality;

    // Enables the critical minimum speed stored below; both minimum speed values are boxed Doubles
    // under the same non-null rule.
    @SerializedName("EnableStopSignMinSpeedCriticalThreshold")
    @NonNull
    public boolean enableStopSignMinSpeedCriticalThreshold;

    @SerializedName("StopSignMinSpeed")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double stopSignMinSpeed;

    @SerializedName("StopSignMinSpeedCriticalThreshold")
    @NonNull
    @TypeConverters({DoubleConverter.class})
    public Double stopSignMinSpeedCriticalThreshold;
}
