package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.Data.Converters.DoubleConverter;
import com.milafen.encompassvideo.Data.Converters.UTCDateTimeConverter;

import org.joda.time.DateTime;

@Entity
public class VideoEvent {

    /**
     * With autoGenerate, inserting a row whose id is 0 makes Room assign the next free id.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    @SerializedName("CompanyId")
    @NonNull
    public String companyId;

    @SerializedName("DriverId")
    public String driverId;

    @SerializedName("EmployeeId")
    public String dmoEmployeeId;

    @ColumnInfo(name = "eventDateTime")
    @SerializedName("EventDateTimeUtc")
    @TypeConverters({UTCDateTimeConverter.class})
    public DateTime eventDateTimeUtc;

    @SerializedName("EventDetectedValue")
    @NonNull
    public int eventDetectedValue;

    @SerializedName("EventSeverity")
    @NonNull
    public int eventSeverity;

    @SerializedName("VideoEventType")
    @NonNull
    public int eventType;

    @SerializedName("EventVideoUri")
    public String eventVideoUri;

    /**
     * A boxed Double, so a missing coordinate stays null rather than becoming 0.
     */
    @SerializedName("Latitude")
    @TypeConverters({DoubleConverter.class})
    public Double gpsLatitude;

    @SerializedName("Longitude")
    @TypeConverters({DoubleConverter.class})
    public Double gpsLongitude;

    @SerializedName("IsCritical")
    @NonNull
    public boolean isCritical;

    @SerializedName("TripId")
    public String tripId;

    @SerializedName("UnitId")
    public String unitId;

    @NonNull
    public boolean isSubmitted;
}
