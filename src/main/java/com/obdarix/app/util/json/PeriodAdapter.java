/*
 * Gson adapter for Joda DateMidnight. Reading parses the string with DateUtils2.parseDate and
 * takes the start of that day; writing prints with DateUtils2.dateFormat.
 */
package com.obdarix.app.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.DateMidnight;

import java.lang.reflect.Type;

/**
 * Reads and writes a DateMidnight as its "yyyy-MM-dd" date.
 */
public class PeriodAdapter implements JsonDeserializer<DateMidnight>, JsonSerializer<DateMidnight> {
    @Override
    public DateMidnight deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
    throws JsonParseException {
        // Reading and writing use different DateUtils2 members, so both must use the same day
        // pattern for values to round-trip.
        return DateUtils2.parseDate(json.getAsString()).toDateMidnight();
    }

    @Override
    public JsonElement serialize(final DateMidnight src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(DateUtils2.dateFormat.print(src));
    }
}
