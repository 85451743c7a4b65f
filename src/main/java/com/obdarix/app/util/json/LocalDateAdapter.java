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
import g.a.a.u;

import java.lang.reflect.Type;

public class LocalDateAdapter implements JsonDeserializer<u>, JsonSerializer<u> {
    @Override
    public u deserialize(final JsonElement json,
                              final Type typeOfT,
                              final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final u src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    /**
     * toJson and fromJson each build the same "yyyy-MM-dd" formatter. A pattern change must be
     * made in both, or stored values stop reading back.
     */
    public JsonElement toJson(final u src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        d_2 formatter = a_2.a("yyyy-MM-dd");
        return new JsonPrimitive(formatter.a(src));
    }

    public u fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        d_2 formatter = a_2.a("yyyy-MM-dd");
        // Only the first 10 characters reach the formatter, so any longer value has its tail
        // ignored. A string shorter than 10 characters throws StringIndexOutOfBoundsException.
        return formatter.b(json.getAsString().substring(0, 10));
    }
}
