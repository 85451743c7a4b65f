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
import g.a.a.w;

import java.lang.reflect.Type;

public class LocalTimeAdapter implements JsonDeserializer<w>, JsonSerializer<w> {
    @Override
    public w deserialize(final JsonElement json,
                            final Type typeOfT,
                            final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final w src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    public JsonElement toJson(final w src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        // Written with millisecond precision and no zone. fromJson repeats this exact pattern, so
        // both must change together.
        d_2 formatter = a_2.a("HH:mm:ss.SSS");
        return new JsonPrimitive(formatter.a(src));
    }

    public w fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        d_2 formatter = a_2.a("HH:mm:ss.SSS");
        // The full string reaches the formatter untrimmed and must follow the "HH:mm:ss.SSS"
        // layout written by toJson.
        return formatter.c(json.getAsString());
    }
}
