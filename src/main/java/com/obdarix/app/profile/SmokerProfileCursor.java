/*
 * Cursor wrapper that turns the current row into a SmokerProfile. It returns null when the cursor
 * is before the first row or after the last, so the caller must move it onto a row first.
 */
package com.obdarix.app.profile;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Helper class to obtain a SmokerProfile from a DB cursor
 */
public class SmokerProfileCursor extends CursorWrapper {

    public SmokerProfileCursor(Cursor cursor) {
        super(cursor);
    }

    public SmokerProfile getSmokerProfile() {
        if (isBeforeFirst() || isAfterLast()) {
            return null;
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if a column is absent from the
        // query.
        long userId = getLong(getColumnIndexOrThrow("_id"));
        boolean stillSmoking = getInt(getColumnIndexOrThrow("still_smoking")) != 0;
        int numCigs = getInt(getColumnIndexOrThrow("num_r_cigs"));
        float packPrice = getFloat(getColumnIndexOrThrow("pack_price"));
        // Only the first ten characters are kept, which is the yyyy-MM-dd part of a longer
        // timestamp string.
        String startDate = getString(getColumnIndexOrThrow("start_date")).substring(0, 10);
        String stopDate = getString(getColumnIndexOrThrow("stop_date")).substring(0, 10);
        boolean hasObdarix = getInt(getColumnIndexOrThrow("has_obdarix")) != 0;
        boolean hasECigs = getInt(getColumnIndexOrThrow("had_e_cigs")) != 0;

        return new SmokerProfile(userId, stillSmoking, numCigs, packPrice, startDate, stopDate, hasObdarix, hasECigs);
    }
}
