/*
 * Gson serializer and deserializer that writes a Joda LocalDateTime as one JSON string of date, T,
 * time and milliseconds with no zone, and reads the same form back. The Gson callbacks only
 * delegate to the public toJson and fromJson, which can also be called directly.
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
import org.joda.time.LocalDateTime;

import java.lang.reflect.Type;

public class DateTimeAdapter implements JsonDeserializer<LocalDateTime>, JsonSerializer<LocalDateTime> {
    @Override
    public LocalDateTime deserialize(final JsonElement json,
                            final Type typeOfT,
                            final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final LocalDateTime src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    public JsonElement toJson(final LocalDateTime src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        // A fresh formatter is built on each call; this pattern must stay identical to the one in
        // fromJson, or written values will not parse back.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return new JsonPrimitive(formatter.print(src));
    }

    public LocalDateTime fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // Parsing needs every field, including three-digit milliseconds; a string in another shape
        // makes Joda throw IllegalArgumentException, and a JSON object fails in getAsString.
        return formatter.parseLocalDateTime(json.getAsString());
    }
}
