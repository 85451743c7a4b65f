package com.obdarix.app.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import g.a.a.e.a_2;
import g.a.a.e.d_2;
import g.a.a.v;

import java.lang.reflect.Type;

public class DateTimeAdapter implements JsonDeserializer<v>, JsonSerializer<v> {
    @Override
    public v deserialize(final JsonElement json,
                            final Type typeOfT,
                            final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final v src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    public JsonElement toJson(final v src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        // The pattern has millisecond precision and no zone or offset. fromJson uses the identical
        // string, and both must change together.
        d_2 formatter = a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSS");
        return new JsonPrimitive(formatter.a(src));
    }

    public v fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        d_2 formatter = a_2.a("yyyy-MM-dd'T'HH:mm:ss.SSS");
        // Unlike LocalDateAdapter, the whole string reaches the formatter with no trimming.
        return formatter.d(json.getAsString());
    }
}
