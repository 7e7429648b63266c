/*
 * Per-user rule row keyed by companyId plus username, the same pair that keys User, so each user
 * has at most one row here; Gson fills it from JSON.
 */
package com.milafen.encompassvideo.Data.Entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;
import com.milafen.encompassvideo.Data.Converters.DriverManagementProfileConverter;
import com.milafen.encompassvideo.Data.Converters.TimeZoneConverter;
import com.milafen.encompassvideo.Utility.Enums;

@Entity(primaryKeys = { "companyId", "username" })
public class EmployeeRule {

    @SerializedName("Username")
    @NonNull
    public String username;

    @SerializedName("CompanyId")
    @NonNull
    public String companyId;

    // Room reads and writes this enum through DriverManagementProfileConverter, and the time zone
    // below through TimeZoneConverter in the same way.
    @SerializedName("DriverManagementProfile")
    @NonNull
    @TypeConverters({DriverManagementProfileConverter.class})
    public Enums.DriverManagementProfile driverManagementProfile;

    @SerializedName("HomeTerminalTimeZone")
    @NonNull
    @TypeConverters({TimeZoneConverter.class})
    public Enums.TimeZone homeTerminalTimeZone;
}
