/*
 * Writes each TripStatus as a JSON primitive holding its value field rather than its constant
 * name. Reading TripStatus is not handled here.
 */
package com.milafen.encompassvideo.Api.Converters;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.milafen.encompassvideo.Utility.Enums;

import java.lang.reflect.Type;

public class TripStatusJsonConverter implements JsonSerializer<Enums.TripStatus> {

    @Override
    public JsonElement serialize(Enums.TripStatus src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.value);
    }
}
