package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

import com.milafen.encompassvideo.Utility.Enums;

/**
 * Persists the time zone enum as its int value field. A null enum is stored as 0, and reading maps
 * the int back through the enum's from method.
 */
public class TimeZoneConverter {
    @TypeConverter
    public Enums.TimeZone TimeZoneFromInt(int value) {
        return Enums.TimeZone.from(value);
    }

    @TypeConverter
    public int TimeZoneToInt(Enums.TimeZone value) {
        if (value == null) {
            return 0;
        }
        return value.value;
    }
}
