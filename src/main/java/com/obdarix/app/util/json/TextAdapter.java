/*
 * Gson serializer and deserializer for Joda Interval, stored as one string in Joda's ISO 8601
 * start/end form and read back with the Interval string constructor. The Gson callbacks delegate
 * to the public toJson and fromJson.
 */
package com.obdarix.app.util.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.Interval;

import java.lang.reflect.Type;

public class TextAdapter implements JsonDeserializer<Interval>, JsonSerializer<Interval> {
    @Override
    public Interval deserialize(final JsonElement json,
                            final Type typeOfT,
                            final JsonDeserializationContext context)
    throws JsonParseException {

        return fromJson(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(final Interval src,
                                 final Type typeOfSrc,
                                 final JsonSerializationContext context) {
        return toJson(src, typeOfSrc, context);
    }

    public JsonElement toJson(final Interval src,
                              final Type typeOfSrc,
                              final JsonSerializationContext context) {
        // Interval.toString gives both instants with their offsets, separated by a slash, which is
        // the form the constructor in fromJson accepts.
        return new JsonPrimitive(src.toString());
    }

    public Interval fromJson(final JsonElement json,
                                 final Type typeOfT,
                                 final JsonDeserializationContext context)
    throws JsonParseException {
        // The string constructor parses the ISO interval form and throws IllegalArgumentException
        // on any other text.
        return new Interval(json.getAsString());
    }
}
