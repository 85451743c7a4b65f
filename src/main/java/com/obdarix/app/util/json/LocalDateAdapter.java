/*
 * Gson serializer and deserializer for Joda LocalDate, written as a year-month-day string. Reading
 * accepts any string whose first ten chars hold that date, so a value written by DateTimeAdapter
 * also reads back as its date part. The Gson callbacks delegate to the public toJson and fromJson.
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
import org.joda.time.LocalDate;

import java.lang.reflect.Type;

public class LocalDateAdapter implements JsonDeserializer<LocalDate>, JsonSerializer<LocalDate> {
    @Override
    public LocalDate deserialize(final JsonElement json,
                              final Type typeOfT,
                              final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final LocalDate src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    public JsonElement toJson(final LocalDate src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        // A four-digit year with zero-padded month and day gives ten chars for years 1000 to 9999,
        // the length fromJson cuts to.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        return new JsonPrimitive(formatter.print(src));
    }

    public LocalDate fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Cutting to ten chars drops any time part; a string shorter than ten chars throws
        // StringIndexOutOfBoundsException before parsing starts.
        return formatter.parseLocalDate(json.getAsString().substring(0, 10));
    }
}
