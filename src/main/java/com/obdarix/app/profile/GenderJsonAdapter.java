/*
 * Gson adapter that writes a Gender as its one-letter code and reads it back through
 * Gender.fromCode.
 */
package com.obdarix.app.profile;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class GenderJsonAdapter implements JsonDeserializer<Gender>, JsonSerializer<Gender> {
    @Override
    public JsonElement serialize(Gender gender, Type type, JsonSerializationContext jsonSerializationContext) {
        // FEMALE is written as the JSON string "f".
        return new JsonPrimitive(gender.getCode());
    }

    @Override
    public Gender deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) {
        // Unrecognised strings do not fail here; fromCode maps them to UNKNOWN.
        return Gender.fromCode(jsonElement.getAsString());
    }
}
