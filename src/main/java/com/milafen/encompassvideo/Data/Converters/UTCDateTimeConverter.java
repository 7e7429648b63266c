package com.milafen.encompassvideo.Data.Converters;

import androidx.room.TypeConverter;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Stores Joda DateTime values as text with a two-digit fraction of a second and a colon-separated
 * offset. Reading parses the text back to the same instant and expresses it in UTC.
 */
public class UTCDateTimeConverter {
    private static final String dateFormat = "yyyy-MM-dd HH:mm:ss:SSZZ";
    @TypeConverter
    public static DateTime dateTimeFromString(String value) {
        DateTimeFormatter formatter = DateTimeFormat.forPattern(dateFormat);
        // A null string gives null, but any non-null string that does not match the pattern makes
        // parseDateTime throw.
        return value == null ? null : formatter.parseDateTime(value).withZone(DateTimeZone.UTC);
    }

    @TypeConverter
    public static String dateTimeToString(DateTime value) {
        // Formats in the value's own zone, so the stored offset is that zone's rather than always
        // UTC.
        return value == null ? null : value.toString(dateFormat);
    }
}
