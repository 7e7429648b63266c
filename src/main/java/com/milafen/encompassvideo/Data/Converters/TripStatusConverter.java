package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

import com.milafen.encompassvideo.Utility.Enums;

/**
 * Maps the trip status enum to its int value field and back through from. The write side has no
 * null check, so a status must be set.
 */
public class TripStatusConverter {
    @TypeConverter
    public Enums.TripStatus TripStatusFromInt(int value) {
        return Enums.TripStatus.from(value);
    }

    @TypeConverter
    public int TripStatusToInt(Enums.TripStatus value) {
        return value.value;
    }
}
