/*
 * Turns the friends-table row a cursor is on into a Follower, reading each column by name.
 */
package com.obdarix.app.profile;

import android.database.Cursor;

import com.obdarix.app.data.TypedCursor;

public class FollowerCursor extends TypedCursor {

    public FollowerCursor(Cursor cursor) {
        super(cursor);
    }

    public Follower readFollower() {
        // Without a current row there is nothing to read, as before the first moveToNext or after
        // the last row, so this gives null.
        if (isBeforeFirst() || isAfterLast())
            return null;

        return Follower.create(
                getLongByName("friend_id"),
                getStringByName("first_name"),
                getStringByName("last_name"),
                getStringByName("pic"),
                getBooleanByName("waiting"),
                getBooleanByName("following"));
    }
}
