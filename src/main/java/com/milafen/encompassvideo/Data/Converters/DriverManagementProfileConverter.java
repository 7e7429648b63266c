package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

import com.milafen.encompassvideo.Utility.Enums;

/**
 * Persists the profile enum as its int value field. A null enum is written as 0, and reading
 * passes the stored int to the enum's from method for the reverse lookup.
 */
public class DriverManagementProfileConverter {
    @TypeConverter
    public Enums.DriverManagementProfile DriverManagementProfileFromInt(int value) {
        return Enums.DriverManagementProfile.from(value);
    }

    @TypeConverter
    public int DriverManagementProfileToInt(Enums.DriverManagementProfile value) {
        if (value == null) {
            return 0;
        }
        return value.value;
    }
}
