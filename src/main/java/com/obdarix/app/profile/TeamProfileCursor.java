/*
 * Maps the friends-table row a cursor is on to a TeamProfile, reading columns by name so the
 * query's column order does not matter. FriendStore wraps its query cursors in it and calls
 * readTeamProfile after moving to a row.
 */
package com.obdarix.app.profile;

import android.database.Cursor;

import com.obdarix.app.data.TypedCursor;

public class TeamProfileCursor extends TypedCursor {

    public TeamProfileCursor(Cursor cursor) {
        super(cursor);
    }

    public TeamProfile readTeamProfile() {
        // Without a current row this returns null, as before the first moveToNext or past the end.
        if (isBeforeFirst() || isAfterLast())
            return null;

        long id = getLongByName("friend_id");
        boolean isSponsor = getBooleanByName("sponsor");
        boolean isPokable = getBooleanByName("pokable");
        boolean isFollower = getBooleanByName("follower");
        boolean isFollowing = getBooleanByName("following");
        boolean isAccepted = getBooleanByName("accepted");
        boolean hasVisited = getBooleanByName("has_visited");

        // The columns created without NOT NULL (still_smoking, vitals, money, progress) are read
        // through the nullable getters.
        return TeamProfile.create(
                id,
                getStringByName("first_name"),
                getStringByName("last_name"),
                getStringByName("pic"),
                getDate("user_since"),
                getNullableBoolean("still_smoking"),
                getDate("stop_date"),
                getNullableInt("vitals"),
                getNullableFloat("money"),
                getNullableInt("progress"),
                isPokable,
                isFollower,
                isFollowing,
                isAccepted,
                isSponsor,
                hasVisited);
    }
}
