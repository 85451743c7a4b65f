/*
 * Gender values, each paired with a display label resource and a one-letter code used in JSON.
 * registerAdapter installs GenderJsonAdapter on a Gson builder so Gender fields are read and
 * written as those codes, and fromCode turns a code back into a value.
 */
package com.obdarix.app.profile;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.obdarix.app.R;

import java.lang.reflect.Type;

public enum Gender {
    MALE(R.string.gender_male, "m"),
    FEMALE(R.string.gender_female, "f"),
    UNKNOWN(R.string.gender_unknown, "u");

    /**
     * Type key under which the JSON adapter is registered.
     */
    public static final Type GENDER_TYPE = new TypeToken<Gender>(){}.getType();

    private int labelResId;
    private String code;

    /**
     * Only "m" and "f" are matched; "u" and any other string become UNKNOWN, while a null code
     * throws NullPointerException from the String switch.
     */
    public static Gender fromCode(String code) {
        Gender gender;
        switch (code) {
            case "m":
                gender = MALE;
                break;
            case "f":
                gender = FEMALE;
                break;
            default:
                gender = UNKNOWN;
                break;
        }
        return gender;
    }

    Gender(int labelResId, String code) {
        this.labelResId = labelResId;
        this.code = code;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public String getCode() {
        return code;
    }

    /**
     * Returns the same builder so calls can be chained; a null builder fails immediately.
     */
    public static GsonBuilder registerAdapter(GsonBuilder builder) {
        if (builder == null) {
            throw new NullPointerException("builder cannot be null");
        }
        builder.registerTypeAdapter(GENDER_TYPE, new GenderJsonAdapter());
        return builder;
    }
}
