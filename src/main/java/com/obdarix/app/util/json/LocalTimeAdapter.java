/*
 * Gson serializer and deserializer for Joda LocalTime as a 24-hour time string with milliseconds.
 * The Gson callbacks delegate to the public toJson and fromJson, which share one pattern.
 */
package com.obdarix.app.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.LocalTime;

import java.lang.reflect.Type;

public class LocalTimeAdapter implements JsonDeserializer<LocalTime>, JsonSerializer<LocalTime> {
    @Override
    public LocalTime deserialize(final JsonElement json,
                            final Type typeOfT,
                            final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final LocalTime src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    public JsonElement toJson(final LocalTime src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        // HH is the 24-hour field and SSS always prints three digits, so half past one in the
        // afternoon with no milliseconds prints 13:30:00.000.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss.SSS");
        return new JsonPrimitive(formatter.print(src));
    }

    public LocalTime fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("HH:mm:ss.SSS");
        // Unlike LocalDateAdapter, nothing is trimmed here: the whole string must match, so a
        // value without milliseconds or with a date prefix is rejected by Joda with
        // IllegalArgumentException.
        return formatter.parseLocalTime(json.getAsString());
    }
}
