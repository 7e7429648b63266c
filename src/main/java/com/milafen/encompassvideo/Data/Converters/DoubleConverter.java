package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

/**
 * Stores doubles as text, with null and zero both written as a null column and read back as zero:
 * 2.5 becomes "2.5" and back, while 0 becomes null and then 0.
 */
public class DoubleConverter {
    @TypeConverter
    public Double doubleFromString(String value) {
        return value == null || value.isEmpty() ? 0 : Double.valueOf(value);
    }

    @TypeConverter
    public String doubletoString(Double value) {
        if (value == null || value == 0) {
            return null;
        }
        return Double.toString(value);
    }
}
