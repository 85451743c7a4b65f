/*
 * Adds name-based and nullable getters on top of a wrapped Cursor. Each name lookup goes through
 * getColumnIndexOrThrow, so an unknown column name throws IllegalArgumentException instead of
 * reading index -1. Booleans are stored as integers, and any nonzero value reads as true. The
 * nullable getters check isNull first, so SQL NULL becomes Java null instead of 0 or false.
 */
package com.obdarix.app.data;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

/**
 * Cursor wrapper that allows access to typed fields.
 */
public class TypedCursor extends CursorWrapper {
    public TypedCursor(Cursor cursor) {
        super(cursor);
    }

    public int getIntByName(String name) {
        return getInt(getColumnIndexOrThrow(name));
    }

    public Integer getNullableInt(String name) {
        int index = getColumnIndexOrThrow(name);
        return isNull(index) ? null : getInt(index);
    }

    public boolean getBooleanAt(int index) {
        return getInt(index) != 0;
    }

    public boolean getBooleanByName(String name) {
        return getIntByName(name) != 0;
    }

    public Boolean getNullableBoolean(String name) {
        int index = getColumnIndexOrThrow(name);
        return isNull(index) ? null : getBooleanAt(index);
    }

    public long getLongByName(String name) {
        return getLong(getColumnIndexOrThrow(name));
    }

    public Float getNullableFloat(String name) {
        int index = getColumnIndexOrThrow(name);
        return isNull(index) ? null : getFloat(index);
    }

    public String getStringByName(String name) {
        int index = getColumnIndexOrThrow(name);
        return getString(index);
    }

    public LocalDate getDate(String name) {
        String s = getStringByName(name);
        // A NULL column yields null; any other text is parsed with DateUtils2.parseDate.
        return s != null ? DateUtils2.parseDate(s) : null;
    }
}
