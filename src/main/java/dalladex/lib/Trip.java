/*
 * Holds one trip as a row of the Room table trip and as a JSON object. Jackson reads and writes it
 * through fields alone, because getter, is-getter and setter detection are off. Room and Jackson
 * create instances through the no-arg constructor. Other code uses the nested Builder, whose
 * createTrip passes itself to the constructor that copies all 34 fields. The @Ignore getters
 * expose selected fields, three of them converted, and equals and hashCode use the same 29 fields
 * through those getters.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Objects;

/**
 * An entity for trips.
 */

@Entity(tableName = "trip")
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class Trip {

    @JsonCreator
    Trip() {
    }

    @Ignore
    public Trip(Builder builder){
        tripId = builder.tripId;
        requestId = builder.requestId;
        updateIndex = builder.updateIndex;
        deviceId = builder.deviceId;
        clientDeviceId = builder.clientDeviceId;
        assetId = builder.assetId;
        fleetId = builder.fleetId;
        cameraType = builder.cameraType;
        ridecamPlusPlan = builder.ridecamPlusPlan;
        driverId = builder.driverId;
        tripDistance = builder.tripDistance;
        tripStartTime = builder.tripStartTime;
        tripStopTime = builder.tripStopTime;
        dvr = builder.dvr;
        eventCount = builder.eventCount;
        edvr = builder.edvr;
        timeLapse = builder.timeLapse;
        finished = builder.finished;
        timeZoneOffset = builder.timeZoneOffset;
        sourceCount = builder.sourceCount;
        collageMode = builder.collageMode;
        recorderFrameRate = builder.recorderFrameRate;
        versionName = builder.versionName;
        versionCode = builder.versionCode;
        dutyType = builder.dutyType;
        packages = builder.packages;
        metadata = builder.metadata;
        didStartTripAutomatically = builder.didStartTripAutomatically;
        firstLocation = builder.firstLocation;
        lastLocation = builder.lastLocation;
        timeZoneID = builder.timeZoneID;
        notificationToken = builder.notificationToken;
        ignitionId = builder.ignitionId;
        ignitionTripIndex = builder.ignitionTripIndex;
    }

    @Ignore
    @NonNull
    public String getTripId() {
        return tripId;
    }

    /**
     * Primary key identifying the row. toString returns it and equals dereferences it, so it must
     * be set before either is used.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "trip_id")
    String tripId;

    @ColumnInfo(name = "update_index")
    int updateIndex;

    /**
     * equals compares this with a direct equals call, so a trip whose requestId was never set
     * throws there.
     */
    @NonNull
    @ColumnInfo(name = "request_id")
    String requestId;

    @Ignore
    public String getAssetId() {
        return assetId;
    }

    @ColumnInfo(name = "asset_id")
    String assetId;

    @Ignore
    public String getFleetId() {
        return fleetId;
    }

    @ColumnInfo(name = "fleet_id")
    String fleetId;

    @Ignore
    public String getDriverId() {
        return driverId;
    }

    /**
     * Nullable. Like cameraType, notificationToken, ignitionId and ignitionTripIndex, it is left
     * out of equals and hashCode.
     */
    @ColumnInfo(name = "ridecam_plus_plan")
    @Nullable String ridecamPlusPlan;



    /**
     * This initializer only reaches instances made by the no-arg constructor; Builder carries its
     * own copy of the same default.
     */
    @NonNull
    @ColumnInfo(name = "camera_type")
    String cameraType = "RIDECAM";

    @ColumnInfo(name = "driver_id")
    String driverId;

    /**
     * Multiplies the stored value by 0.6213 on every call without changing the field, so a stored
     * 10.0 returns about 6.213. equals and hashCode both use this scaled value.
     */
    @Ignore
    public float getTripDistance() {
        return tripDistance * 0.6213f;
    }

    /**
     * Raw stored value. The builder's setTripDistance writes it unscaled, so 5.0 set there reads
     * back through getTripDistance as about 3.11.
     */
    @ColumnInfo(name = "trip_distance")
    float tripDistance;

    /**
     * Formats the raw long through TimeFormats. equals compares these strings, so two start times
     * that format identically count as equal.
     */
    @Ignore
    public String getTripStartTime() {
        return TimeFormats.formatDateTime(tripStartTime);
    }

    @ColumnInfo(name = "device_id")
    String deviceId;

    @ColumnInfo(name = "client_device_id")
    String clientDeviceId;

    /**
     * A primitive long, so an unset start time is 0, not null, and is still formatted.
     */
    @ColumnInfo(name = "trip_start_time")
    long tripStartTime;

    /**
     * Returns null for a missing stop time instead of formatting it, so equals and hashCode treat
     * two missing stop times as the same.
     */
    @Ignore
    public String getTripStopTime() {
        if(tripStopTime == null) return null;
        return TimeFormats.formatDateTime(tripStopTime);
    }

    /**
     * Boxed so the column can hold null.
     */
    @Nullable
    @ColumnInfo(name = "trip_stop_time")
    Long tripStopTime;

    @Ignore
    public boolean isDvr() {
        return dvr;
    }

    @ColumnInfo(name = "dvr")
    boolean dvr;

    @ColumnInfo(name = "event_count")
    int eventCount;

    @Ignore
    public boolean isEDvr() {
        return edvr;
    }

    @ColumnInfo(name = "edvr")
    boolean edvr;

    @Ignore
    boolean isTimeLapse() {
        return timeLapse;
    }

    @ColumnInfo(name = "time_lapse")
    boolean timeLapse;

    boolean finished;

    @Ignore
    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    @ColumnInfo(name = "time_zone_offset")
    int timeZoneOffset;

    @ColumnInfo(name = "source_count")
    int sourceCount;

    @ColumnInfo(name = "collage_mode")
    int collageMode;

    @ColumnInfo(name = "recorder_frame_rate")
    int recorderFrameRate;

    /**
     * versionName, dutyType and packages are non-null in the schema and are dereferenced directly
     * in equals.
     */
    @NonNull
    @ColumnInfo(name = "version_name")
    String versionName;

    /**
     * Stored under column version_id, though the field and the builder setter use versionCode.
     */
    @ColumnInfo(name = "version_id")
    int versionCode;

    @NonNull
    @ColumnInfo(name = "duty_type")
    String dutyType;

    @NonNull
    @ColumnInfo(name = "packages")
    String packages;

    @ColumnInfo(name = "metadata")
    String metadata;

    @ColumnInfo(name = "did_start_trip_automatically")
    boolean didStartTripAutomatically;

    /**
     * Embedded, so LMLocation's own columns live in this table with the prefix first_location_.
     * equals calls equals on it directly.
     */
    @NonNull
    @Embedded(prefix = "first_location_")
    LMLocation firstLocation;

    /**
     * Embedded the same way as firstLocation, under the prefix last_location_, and also
     * dereferenced in equals.
     */
    @NonNull
    @Embedded(prefix = "last_location_")
    LMLocation lastLocation;

    /**
     * Returns only the id, so log output built from a Trip shows no other field.
     */
    @Override
    @NonNull
    public String toString() {
        return tripId;
    }

    /**
     * Float.compare on the scaled distance treats NaN as equal to NaN and 0.0 as different from
     * -0.0. Nullable fields go through Objects.equals. tripId, requestId, versionName, dutyType,
     * packages and both locations are dereferenced directly and must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(!(o instanceof Trip)) return false;
        Trip trip = (Trip) o;
        return updateIndex == trip.updateIndex && Float.compare(trip.getTripDistance(),
                getTripDistance()) == 0 && Objects.equals(getTripStartTime(),
                trip.getTripStartTime()) && isDvr() == trip.isDvr() && eventCount ==
                trip.eventCount && edvr == trip.edvr && isTimeLapse() == trip.isTimeLapse() &&
                finished == trip.finished && getTimeZoneOffset() == trip.getTimeZoneOffset(
        ) && versionCode == trip.versionCode && sourceCount == trip.sourceCount &&
                collageMode == trip.collageMode && recorderFrameRate == trip.recorderFrameRate &&
                didStartTripAutomatically == trip.didStartTripAutomatically && getTripId().equals(trip.getTripId()) &&
                requestId.equals(trip.requestId) && Objects.equals(deviceId, trip.deviceId) &&
                Objects.equals(clientDeviceId, trip.clientDeviceId) &&
                Objects.equals(getAssetId(), trip.getAssetId()) && Objects.equals(getFleetId(), trip.getFleetId()) &&
                Objects.equals(getDriverId(), trip.getDriverId()) &&
                Objects.equals(getTripStopTime(), trip.getTripStopTime()) &&
                Objects.equals(getTimeZoneID(), trip.getTimeZoneID()) &&
                versionName.equals(trip.versionName) && dutyType.equals(trip.dutyType) &&
                packages.equals(trip.packages) && Objects.equals(metadata, trip.metadata)
                && firstLocation.equals(trip.firstLocation) &&
                lastLocation.equals(trip.lastLocation);
    }

    @Override
    public int hashCode() {
        // Hashes the same 29 values that equals compares, including the scaled distance and the
        // formatted times, so equal trips get equal hashes. The boxed float's hash agrees with how
        // Float.compare treats NaN and -0.0.
        return Objects.hash(
                getTripId(), requestId, updateIndex, deviceId, clientDeviceId,
                getAssetId(), getFleetId(), getDriverId(), getTripDistance(),
                getTripStartTime(), getTripStopTime(), isDvr(), eventCount, edvr, isTimeLapse(),
                finished, getTimeZoneOffset(), getTimeZoneID(), versionName, versionCode,
                sourceCount, collageMode, recorderFrameRate, dutyType, packages, metadata,
                didStartTripAutomatically, firstLocation, lastLocation);
    }

    @ColumnInfo(name = "time_zone_id")
    String timeZoneID;

    @Ignore
    public String getTimeZoneID() {
        return timeZoneID;
    }

    @Nullable
    @ColumnInfo(name = "notification_token")
    String notificationToken;

    @Nullable
    @ColumnInfo(name = "ignition_id")
    String ignitionId;

    @ColumnInfo(name = "ignition_trip_index")
    int ignitionTripIndex;

    static class Builder {


        private String tripId;
        private String requestId;
        private int updateIndex;
        private String deviceId;
        private String clientDeviceId;
        private String assetId;
        private String fleetId;
        private String cameraType = "RIDECAM";
        private String ridecamPlusPlan;
        private String driverId;
        private float tripDistance;
        private long tripStartTime;
        private Long tripStopTime;
        private boolean dvr;
        private int eventCount;
        private boolean edvr;
        private boolean timeLapse;
        private boolean finished;
        private int timeZoneOffset;
        private int sourceCount;
        private int collageMode;
        private int recorderFrameRate;
        private String versionName;
        private int versionCode;
        private String dutyType;
        private String packages;
        private String metadata;
        private boolean didStartTripAutomatically;
        private LMLocation firstLocation;
        private LMLocation lastLocation;
        private String timeZoneID;
        private String notificationToken;
        private String ignitionId;
        private int ignitionTripIndex;


        Builder setIgnitionId(String ignitionId) {
            this.ignitionId = ignitionId;
            return this;
        }

        Builder setIgnitionTripIndex(int ignitionTripIndex) {
            this.ignitionTripIndex = ignitionTripIndex;
            return this;
        }

        Builder setTripId(String tripId) {
            this.tripId = tripId;
            return this;
        }

        Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        Builder setUpdateIndex(int updateIndex) {
            this.updateIndex = updateIndex;
            return this;
        }

        Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        Builder setClientDeviceId(String clientDeviceId) {
            this.clientDeviceId = clientDeviceId;
            return this;
        }

        Builder setAssetId(String assetId) {
            this.assetId = assetId;
            return this;
        }

        Builder setFleetId(String fleetId) {
            this.fleetId = fleetId;
            return this;
        }

        Builder setCameraType(String cameraType) {
            this.cameraType = cameraType;
            return this;
        }

        Builder setRidecamPlusPlan(String ridecamPlusPlan) {
            this.ridecamPlusPlan = ridecamPlusPlan;
            return this;
        }

        Builder setDriverId(String driverId) {
            this.driverId = driverId;
            return this;
        }

        /**
         * Takes the raw value stored in trip_distance, before the scaling that getTripDistance
         * applies.
         */
        Builder setTripDistance(float tripDistance) {
            this.tripDistance = tripDistance;
            return this;
        }

        Builder setTripStartTime(long tripStartTime) {
            this.tripStartTime = tripStartTime;
            return this;
        }

        /**
         * Passing null leaves the trip without a stop time, and getTripStopTime then returns null.
         */
        Builder setTripStopTime(Long tripStopTime) {
            this.tripStopTime = tripStopTime;
            return this;
        }

        Builder setDvr(boolean dvr) {
            this.dvr = dvr;
            return this;
        }

        Builder setEventCount(int eventCount) {
            this.eventCount = eventCount;
            return this;
        }

        Builder setEdvr(boolean edvr) {
            this.edvr = edvr;
            return this;
        }

        Builder setFinished(boolean finished) {
            this.finished = finished;
            return this;
        }

        Builder setTimeZoneOffset(int timeZoneOffset) {
            this.timeZoneOffset = timeZoneOffset;
            return this;
        }

        Builder setSourceCount(int sourceCount) {
            this.sourceCount = sourceCount;
            return this;
        }

        Builder setCollageMode(int collageMode) {
            this.collageMode = collageMode;
            return this;
        }

        Builder setRecorderFrameRate(int recorderFrameRate) {
            this.recorderFrameRate = recorderFrameRate;
            return this;
        }

        Builder setVersionName(String versionName) {
            this.versionName = versionName;
            return this;
        }

        Builder setVersionCode(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        Builder setTimeLapse(boolean timeLapse) {
            this.timeLapse = timeLapse;
            return this;
        }

        Builder setDutyType(String dutyType) {
            this.dutyType = dutyType;
            return this;
        }

        Builder setPackages(String packages) {
            this.packages = packages;
            return this;
        }

        Builder setMetadata(String metadata) {
            this.metadata = metadata;
            return this;
        }

        Builder setDidStartTripAutomatically(boolean didStartTripAutomatically) {
            this.didStartTripAutomatically = didStartTripAutomatically;
            return this;
        }

        Builder setFirstLocation(LMLocation firstLocation) {
            this.firstLocation = firstLocation;
            return this;
        }

        Builder setLastLocation(LMLocation lastLocation) {
            this.lastLocation = lastLocation;
            return this;
        }

        Builder setTimeZoneID(String timeZoneID) {
            this.timeZoneID = timeZoneID;
            return this;
        }

        Builder setNotificationToken(String notificationToken) {
            this.notificationToken = notificationToken;
            return this;
        }

        Trip createTrip() {
            // Later setter calls do not affect a Trip already created, because the constructor
            // assigned each value when it ran.
            return new Trip(this);
        }
    }
}
