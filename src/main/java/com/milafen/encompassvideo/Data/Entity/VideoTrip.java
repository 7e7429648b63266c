package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.Data.Converters.TripStatusConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;
import com.milafen.encompassvideo.Utility.Enums;

import org.joda.time.DateTime;

@Entity(
        indices = {@Index(value = {"tripId"}, unique = true)}
)
public class VideoTrip {
    // @Expose with both flags false hides this field only when Gson is built with
    // excludeFieldsWithoutExposeAnnotation, and in that mode Gson also skips every field that has
    // no @Expose.
    @Expose(serialize = false, deserialize = false)
    @PrimaryKey(autoGenerate = true)
    public int id;

    @SerializedName("FleetId")
    public String fleetId;

    @SerializedName("CompanyId")
    public String companyId;

    @SerializedName("UnitId")
    public String unitId;

    @SerializedName("DriverId")
    public String driverId;

    @SerializedName("EmployeeId")
    public String dmoEmployeeId;

    @Expose(serialize = false, deserialize = false)
    @TypeConverters({UTCDateTimeConverter.class})
    public DateTime tripStartDateTimeUtc;

    @Expose(serialize = false, deserialize = false)
    @TypeConverters({UTCDateTimeConverter.class})
    public DateTime tripEndDateTimeUtc;

    @SerializedName("TripId")
    @NonNull
    public String tripId;

    // Defaults to InProgress on new objects. Gson may overwrite it from the TripStatus key, and
    // TripStatusConverter maps it to its column.
    @NonNull
    @TypeConverters({TripStatusConverter.class})
    @SerializedName("TripStatus")
    public Enums.TripStatus tripStatus = Enums.TripStatus.InProgress;

    @Expose(serialize = false, deserialize = false)
    @NonNull
    public boolean isSubmitted = false;
}
