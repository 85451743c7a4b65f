/*
 * Cursor wrapper that turns the row the cursor is on into an Identity, reading every column by
 * name so the query's column order does not matter.
 */
package com.obdarix.app.profile;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

public class IdentityCursor extends CursorWrapper {

    public IdentityCursor(Cursor cursor) {
        super(cursor);
    }

    public Identity getIdentity() {
        Identity identity = null;
        // Returns null when the cursor is not on a row, such as before the first move or after the
        // last row.
        if (!isBeforeFirst() && !isAfterLast()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the query did not select
            // the named column.
            long userId = getLong(getColumnIndexOrThrow("_id"));
            String firstName = getString(getColumnIndexOrThrow("first_name"));
            String lastName = getString(getColumnIndexOrThrow("last_name"));
            String gender = getString(getColumnIndexOrThrow("gender"));
            // Only the first ten characters of birth_date are parsed, so the stored text must be
            // at least that long.
            LocalDate birthDate = DateUtils2.parseDate(
                    getString(getColumnIndexOrThrow("birth_date")).substring(0, 10));
            // The flag is stored as an integer; any nonzero value means private.
            boolean privateProfile = getInt(getColumnIndexOrThrow("private")) != 0;
            String country = getString(getColumnIndexOrThrow("country"));
            String pictureUrl = null;
            // pic and user_since are the only columns checked for SQL NULL; when NULL they stay
            // null in the Identity.
            int index = getColumnIndexOrThrow("pic");
            if (!isNull(index)) {
                pictureUrl = getString(index);
            }
            LocalDate userSinceDate = null;
            index = getColumnIndexOrThrow("user_since");
            if (!isNull(index)) {
                userSinceDate = DateUtils2.parseDate(getString(index));
            }

            identity = new Identity(userId, firstName, lastName, birthDate, gender, pictureUrl, privateProfile, country,
                    userSinceDate);
        }

        return identity;
    }
}
