/*
 * Gson adapter for Joda DateTime. Both directions use DateUtils2's shared isoDateTimeFormat, so
 * what serialize writes, deserialize can read back.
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

import org.joda.time.DateTime;

import java.lang.reflect.Type;

/**
 * Reads and writes a DateTime as "yyyy-MM-dd'T'HH:mm:ss.SSSZ", keeping the offset it was written
 * with.
 */
public class DurationAdapter implements JsonDeserializer<DateTime>, JsonSerializer<DateTime> {
    @Override
    public DateTime deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context)
    throws JsonParseException {
        // withOffsetParsed gives the result the offset found in the text as its zone, instead of
        // converting to another zone. A non-string element or malformed text makes getAsString or
        // the parser throw.
        return DateUtils2.isoDateTimeFormat.withOffsetParsed().parseDateTime(json.getAsString());
    }

    @Override
    public JsonElement serialize(final DateTime src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(DateUtils2.isoDateTimeFormat.print(src));
    }
}
