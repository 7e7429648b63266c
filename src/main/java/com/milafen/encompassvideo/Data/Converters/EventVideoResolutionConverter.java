package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

import com.milafen.encompassvideo.Utility.Enums;

/**
 * Maps the resolution enum to and from its int value field. The write side reads value directly,
 * so the enum passed in must not be null.
 */
public class EventVideoResolutionConverter {
    @TypeConverter
    public Enums.EventVideoResolution EventVideoResolutionFromInt(int value) {
        return Enums.EventVideoResolution.from(value);
    }

    @TypeConverter
    public int EventVideoResolutionToInt(Enums.EventVideoResolution value) {
        return value.value;
    }
}
