/*
 * Reads Instant fields by parsing the JSON string with DateTimeUtilities.parseDateTimeWireFormat
 * and taking the instant of the result. Writing Instant is not handled here.
 */
package com.milafen.encompassvideo.Api.Converters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.milafen.encompassvideo.Utility.DateTimeUtilities;

import java.lang.reflect.Type;

import org.joda.time.Instant;

public class DateTimeWireFormatJsonConverter implements JsonDeserializer<Instant> {

    @Override
    public Instant deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return DateTimeUtilities.parseDateTimeWireFormat(json.getAsString()).toInstant();
    }
}
