/*
 * Keeps the local friends table, where each row links one user_id to one friend_id and holds
 * follower, following, waiting and sponsor flags plus profile fields. Two sync lists share the
 * table. Team profiles cover the following side and followers cover the follower side. Each
 * replace method deletes a missing row only when the other side has no claim on it; otherwise it
 * just clears its own flag. The replace methods and the flag setters post ApiEndpoints or
 * ApiErrorDetails on the EventBus. Every private helper takes an open database, so it can run
 * inside a caller's transaction.
 */
package com.obdarix.app.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.network.ApiEndpoints;
import com.obdarix.app.network.ApiErrorDetails;
import com.obdarix.app.util.DateUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FriendStore {
    /**
     * Each public method gets a fresh readable or writable handle from this helper; none is
     * cached.
     */
    private final CigsDatabase databaseHelper;

    public FriendStore(Context context) {
        this(CigsDatabase.getInstance(context));
    }

    public FriendStore(CigsDatabase databaseHelper) {
        this.databaseHelper = databaseHelper;
    }

    public static void createTables(SQLiteDatabase database) {
        // Booleans are stored as 0/1 integers, which is why the queries test them with !=0 or =0.
        // Nothing makes (user_id, friend_id) unique, so the save methods look a row up before
        // choosing between insert and update.
        database.execSQL("CREATE TABLE friends(_id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, friend_id INTEGER NOT NULL, sponsor BOOLEAN NOT NULL DEFAULT 0, pokable BOOLEAN NOT NULL DEFAULT 0, follower BOOLEAN NOT NULL DEFAULT 0, following BOOLEAN NOT NULL DEFAULT 0, accepted BOOLEAN NOT NULL DEFAULT 0, has_visited BOOLEAN NOT NULL DEFAULT 0, waiting BOOLEAN NOT NULL DEFAULT 0, first_name TEXT NOT NULL DEFAULT '', last_name TEXT NOT NULL DEFAULT '', pic TEXT, user_since TEXT, still_smoking BOOLEAN, stop_date TEXT, vitals INTEGER, money REAL, progress INTEGER, updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')) )");
        // After any update, updated_at is set to the current Unix time in seconds on every row
        // sharing the old user_id, not only the row that changed.
        database.execSQL("CREATE TRIGGER update_teammates AFTER UPDATE ON friends BEGIN UPDATE friends SET updated_at = strftime('%s', 'now') WHERE user_id = old.user_id; END");
    }

    /**
     * Example: stored row A has follower 0 and following 1, stored row B has follower 1 and
     * following 1, and the incoming list is empty. A is in both sets; it is deleted and then
     * dropped from notFollowedIds. B is only in notFollowedIds, so it loses following and
     * accepted. A row with follower 1 and following 0 is in neither set and is left alone.
     */
    public void replaceTeamProfiles(long userId, List<TeamProfile> profiles) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Rows that are not followers are removed when missing from the list,
            // follower rows only lose their following flag.
            Set<Long> deletedIds = queryNotFollowerIds(userId, db);
            // Only rows still followed need clearing, so rows already at following=0 are not
            // collected.
            Set<Long> notFollowedIds = queryFollowingIds(userId, db);

            for (TeamProfile profile : profiles) {
                saveTeamProfileIn(userId, profile, db);
                // Any id in the incoming list is kept, whatever its flags.
                deletedIds.remove(profile.getUserId());
                notFollowedIds.remove(profile.getUserId());
            }

            for (long id : deletedIds) {
                deleteFriend(userId, id, db);
                // Removing the id here means a deleted row is not updated again in the next loop.
                notFollowedIds.remove(id);
            }

            for (long id : notFollowedIds) {
                // setFollowingIn posts its events for each row it changes, while the transaction
                // is still open.
                setFollowingIn(userId, id, false, false, db);
            }

            // Without this call endTransaction rolls back, so an IllegalArgumentException from a
            // save undoes the whole replacement.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Reached only on a normal return; a thrown exception leaves before the post.
        de.greenrobot.event.EventBus.getDefault().post(new ApiEndpoints());
    }

    /**
     * Example: stored row C has following 0 and follower 1, stored row D has following 1 and
     * follower 1, and the list holds neither. C is deleted. D keeps its row but loses the follower
     * flag. A row with following 1 and follower 0 is not touched.
     */
    public void replaceFollowers(long userId, List<Follower> followers) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Rows not followed are removed when missing from the list,
            // followed rows only lose their follower flag.
            Set<Long> deletedIds = queryNotFollowingIds(userId, db);
            Set<Long> idsToClear = queryFollowerIds(userId, db);

            for (Follower follower : followers) {
                saveFollower(userId, follower, db);
                deletedIds.remove(follower.getUserId());
                idsToClear.remove(follower.getUserId());
            }

            for (long id : deletedIds) {
                deleteFriend(userId, id, db);
                // Same reason as in replaceTeamProfiles: a deleted row is not cleared afterwards.
                idsToClear.remove(id);
            }

            for (long id : idsToClear) {
                clearFollowerIn(userId, id, db);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // FollowerLoader listens for ApiErrorDetails, so this post reloads the followers list
        // after commit.
        de.greenrobot.event.EventBus.getDefault().post(new ApiErrorDetails());
    }

    public void saveTeamProfile(long userId, TeamProfile profile) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Runs outside any transaction and, unlike the replace methods, posts no event.
        saveTeamProfileIn(userId, profile, db);
    }

    private void saveTeamProfileIn(long userId, TeamProfile profile, SQLiteDatabase db) {
        // Ids below 1 are rejected before any query runs.
        if (userId < 1)
            throw new IllegalArgumentException("no user id");
        if (profile.getUserId() < 1)
            throw new IllegalArgumentException("no friend id");

        // The lookup is by user and friend only, whatever the flags, so a row first written by
        // saveFollower is updated in place and not duplicated.
        TeamProfile existingProfile = queryTeamProfile(userId, profile.getUserId(), db);
        // When the stored profile equals the incoming one, nothing is written, and the trigger
        // leaves updated_at alone.
        if (existingProfile == null || !existingProfile.equals(profile)) {
            // waiting is not among these values. On insert it takes its default of 0; on update it
            // keeps its stored value.
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("friend_id", profile.getUserId());
            values.put("sponsor", profile.isSponsor());
            values.put("pokable", profile.isPokable());
            values.put("follower", profile.isFollower());
            values.put("following", profile.isFollowing());
            values.put("accepted", profile.isAccepted());
            values.put("has_visited", profile.hasVisited());
            values.put("first_name", profile.getFirstName());
            values.put("last_name", profile.getLastName());
            values.put("pic", profile.getPicture());
            org.joda.time.LocalDate userSince = profile.getUserSince();
            // Dates are stored as text in DateUtils2.dateFormat, and a missing date stays SQL
            // NULL.
            values.put("user_since", userSince != null ? DateUtils2.dateFormat.print(userSince) : null);
            values.put("still_smoking", profile.getSmoker());
            org.joda.time.LocalDate quitDate = profile.getQuitDate();
            values.put("stop_date", quitDate != null ? DateUtils2.dateFormat.print(quitDate) : null);
            values.put("vitals", profile.getHealth());
            values.put("money", profile.getMoney());
            values.put("progress", profile.getProgress());

            if (existingProfile == null) {
                db.insert("friends", null, values);
            } else {
                db.update("friends", values, "user_id=? AND friend_id=?",
                        new String[] {String.valueOf(userId), String.valueOf(profile.getUserId())});
            }
        }
    }

    public List<TeamProfile> getTeamProfiles(long userId) {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return queryTeamProfiles(userId, db);
    }

    private List<TeamProfile> queryTeamProfiles(long userId, SQLiteDatabase db) {
        List<TeamProfile> profiles = new ArrayList<TeamProfile>();
        // Only rows with following set count as team profiles.
        Cursor cursor = db.query("friends", null, "user_id=? AND following!=0",
                new String[]{String.valueOf(userId)}, null, null, null);
        TeamProfileCursor profileCursor = new TeamProfileCursor(cursor);
        while (profileCursor.moveToNext()) {
            profiles.add(profileCursor.readTeamProfile());
        }
        cursor.close();
        return profiles;
    }

    public TeamProfile getTeamProfile(long userId, long friendId) {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return queryTeamProfile(userId, friendId, db);
    }

    private TeamProfile queryTeamProfile(long userId, long friendId, SQLiteDatabase db) {
        TeamProfile profile = null;
        Cursor cursor = db.query("friends", null, "user_id=? AND friend_id=?",
                new String[]{String.valueOf(userId), String.valueOf(friendId)}, null, null, null, "1");
        if (cursor.moveToFirst()) {
            TeamProfileCursor profileCursor = new TeamProfileCursor(cursor);
            profile = profileCursor.readTeamProfile();
        }
        cursor.close();

        return profile;
    }

    /**
     * Writes only the follower-side columns and forces follower to 1. On insert the team-profile
     * columns take their defaults; on update they keep what is stored.
     */
    private void saveFollower(long userId, Follower follower, SQLiteDatabase db) {
        if (userId < 1)
            throw new IllegalArgumentException("no user id");
        if (follower.getUserId() < 1)
            throw new IllegalArgumentException("no friend id");

        Follower existingFollower = queryFollower(userId, follower.getUserId(), db);
        // An equal stored follower means no write. A row found with follower 0 never equals,
        // because the incoming follower is written with follower set.
        if (existingFollower == null || !existingFollower.equals(follower)) {
            ContentValues values = new ContentValues();
            values.put("user_id", userId);
            values.put("friend_id", follower.getUserId());
            values.put("follower", true);
            values.put("following", follower.isFollowing());
            values.put("waiting", follower.isWaiting());
            values.put("first_name", follower.getFirstName());
            values.put("last_name", follower.getLastName());
            values.put("pic", follower.getPicture());

            if (existingFollower == null) {
                db.insert("friends", null, values);
            } else {
                db.update("friends", values, "user_id=? AND friend_id=?",
                        new String[] {String.valueOf(userId), String.valueOf(follower.getUserId())});
            }
        }
    }

    public List<Follower> getFollowers(long userId) {
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        return queryFollowers(userId, db);
    }

    private List<Follower> queryFollowers(long userId, SQLiteDatabase db) {
        List<Follower> followers = new ArrayList<Follower>();
        // Only rows with the follower flag set are returned. The list is unsorted; FollowerLoader
        // sorts it.
        Cursor cursor = db.query("friends", null, "user_id=? AND follower!=0",
                new String[]{String.valueOf(userId)}, null, null, null);
        FollowerCursor followerCursor = new FollowerCursor(cursor);
        while (followerCursor.moveToNext()) {
            followers.add(followerCursor.readFollower());
        }
        cursor.close();
        return followers;
    }

    private Follower queryFollower(long userId, long friendId, SQLiteDatabase db) {
        Follower profile = null;
        Cursor cursor = db.query("friends", null, "user_id=? AND friend_id=?",
                new String[]{String.valueOf(userId), String.valueOf(friendId)}, null, null, null, "1");
        if (cursor.moveToFirst()) {
            FollowerCursor profileCursor = new FollowerCursor(cursor);
            profile = profileCursor.readFollower();
        }
        cursor.close();

        return profile;
    }

    /**
     * Each id query returns a new mutable set, and the replace methods remove ids from it as they
     * go.
     */
    private Set<Long> queryFollowingIds(long userId, SQLiteDatabase db) {
        final Set<Long> ids = new HashSet<Long>();
        final Cursor cursor = db.query("friends", new String[] { "friend_id" },
                "user_id=? AND following!=0",
                new String[] { String.valueOf(userId) }, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();

        return ids;
    }

    /**
     * Because following is NOT NULL, each of the user's rows falls into exactly one of this set or
     * queryFollowingIds.
     */
    private Set<Long> queryNotFollowingIds(long userId, SQLiteDatabase db) {
        final Set<Long> ids = new HashSet<Long>();
        final Cursor cursor = db.query("friends", new String[] { "friend_id" },
                "user_id=? AND following=0",
                new String[] { String.valueOf(userId) }, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();

        return ids;
    }

    private Set<Long> queryFollowerIds(long userId, SQLiteDatabase db) {
        final Set<Long> ids = new HashSet<Long>();
        final Cursor cursor = db.query("friends", new String[] { "friend_id" },
                "user_id=? AND follower!=0",
                new String[] { String.valueOf(userId) }, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();

        return ids;
    }

    private Set<Long> queryNotFollowerIds(long userId, SQLiteDatabase db) {
        final Set<Long> ids = new HashSet<Long>();
        final Cursor cursor = db.query("friends", new String[] { "friend_id" },
                "user_id=? AND follower=0",
                new String[] { String.valueOf(userId) }, null, null, null);
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();

        return ids;
    }

    private void deleteFriend(long userId, long friendId, SQLiteDatabase db) {
        // Removes every row for the pair, since nothing in the schema stops there being more than
        // one.
        db.delete("friends", "user_id=? AND friend_id=?",
                new String[] { String.valueOf(userId), String.valueOf(friendId) });
    }

    public void setFollowing(long userId, long friendId, boolean following, boolean accepted) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        setFollowingIn(userId, friendId, following, accepted, db);
    }

    /**
     * Example: following=true with accepted=true writes following 1, accepted 1 and waiting 0, so
     * an accepted request leaves the waiting state. following=false leaves waiting as stored. Both
     * events fire only when a row matched; a missing pair does nothing.
     */
    private void setFollowingIn(long userId, long friendId, boolean following, boolean accepted, SQLiteDatabase db) {
        ContentValues values = new ContentValues(3);
        values.put("following", following);
        values.put("accepted", accepted);
        if (following) {
            values.put("waiting", false);
        }
        if (db.update("friends", values, "user_id=? AND friend_id=?",
                new String[]{String.valueOf(userId), String.valueOf(friendId)}) > 0) {
            de.greenrobot.event.EventBus.getDefault().post(new ApiEndpoints());
            de.greenrobot.event.EventBus.getDefault().post(new ApiErrorDetails());
        }
    }

    public void clearFollower(long userId, long friendId) {
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        clearFollowerIn(userId, friendId, db);
    }

    /**
     * Only the follower flag changes. The row stays even when following is also 0.
     */
    private void clearFollowerIn(long userId, long friendId, SQLiteDatabase db) {
        ContentValues values = new ContentValues(1);
        values.put("follower", false);
        if (db.update("friends", values, "user_id=? AND friend_id=?",
                new String[]{String.valueOf(userId), String.valueOf(friendId)}) > 0) {
            de.greenrobot.event.EventBus.getDefault().post(new ApiErrorDetails());
        }
    }

    public void clearWaiting(long userId, long friendId) {
        ContentValues values = new ContentValues(1);
        values.put("waiting", false);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        if (db.update("friends", values, "user_id=? AND friend_id=?",
                new String[]{String.valueOf(userId), String.valueOf(friendId)}) > 0) {
            // Only ApiErrorDetails is posted, which is the event the followers list reloads on.
            de.greenrobot.event.EventBus.getDefault().post(new ApiErrorDetails());
        }
    }

    public void setSponsor(long userId, long friendId, boolean sponsor) {
        ContentValues values = new ContentValues(1);
        values.put("sponsor", sponsor);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.update("friends", values, "user_id=? AND friend_id=?",
                new String[]{String.valueOf(userId), String.valueOf(friendId)});
        // Unlike the other setters, this posts even when no row matched.
        de.greenrobot.event.EventBus.getDefault().post(new ApiEndpoints());
    }

    public boolean hasSponsor(long userId) {
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // Counts the user's rows with sponsor set; any count above zero means true.
        long count = DatabaseUtils.longForQuery(db, "SELECT count(*) FROM friends WHERE user_id=? AND sponsor!=0", new String[] { String.valueOf(userId) });
        return count > 0;
    }
}
