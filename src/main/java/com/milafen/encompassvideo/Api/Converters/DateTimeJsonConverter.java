/*
 * Converts Joda DateTime values to and from JSON strings without a zone suffix, treating them as
 * UTC.
 */
package com.milafen.encompassvideo.Api.Converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.joda.time.format.DateTimeParser;

public class DateTimeJsonConverter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {

    private static final String dateFormatFull = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    private static final String dateFormatNoMillis = "yyyy-MM-dd'T'HH:mm:ss";

    /**
     * Parsers are tried in order, with milliseconds first and then without, so both "...ss.SSS"
     * and "...ss" strings are accepted.
     */
    DateTimeParser[] parsers = { DateTimeFormat.forPattern( dateFormatFull ).getParser(),
            DateTimeFormat.forPattern( dateFormatNoMillis ).getParser()};
    /**
     * Appending a null printer makes this formatter parse-only. withZoneUTC makes zone-less text
     * be read as UTC.
     */
    DateTimeFormatter deserializeFormatter = new DateTimeFormatterBuilder().append( null, parsers ).toFormatter().withZoneUTC();

    /**
     * Output always carries three millisecond digits, and a DateTime in another zone is shifted to
     * UTC before printing.
     */
    DateTimeFormatter serializeFormatter = DateTimeFormat.forPattern(dateFormatFull).withZoneUTC();

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Text that matches neither pattern exactly, such as a trailing offset, makes Joda throw
        // IllegalArgumentException.
        return DateTime.parse(json.getAsString(), deserializeFormatter);
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive( serializeFormatter.print( src ) );
    }
}
