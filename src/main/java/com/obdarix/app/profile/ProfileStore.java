/*
 * Reads and writes the local profiles table, where one row per user id holds both the identity
 * fields and the smoking fields. Identity and SmokerProfile are read through separate column
 * projections of the same row. Each save first loads the stored value and writes only when it
 * differs. Identity changes post ApiRetryPolicy and smoking changes post ApiQuery on the EventBus;
 * ProfileLoader reloads on both.
 */
package com.obdarix.app.profile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.network.ApiQuery;
import com.obdarix.app.network.ApiRetryPolicy;
import com.obdarix.app.util.DateUtils2;

public class ProfileStore {

    private final CigsDatabase database;


    public ProfileStore(Context context) {
        database = CigsDatabase.getInstance(context);
    }


    /**
     * Columns left out of an insert take these defaults. For example, birth_date is 18 years
     * before today, start_date is the first day of this year, stop_date is today and pack_price is
     * 10.
     */
    public static void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE profiles(_id INTEGER PRIMARY KEY, " +
                "first_name TEXT NOT NULL DEFAULT '', " +
                "last_name TEXT NOT NULL DEFAULT '', " +
                "country TEXT, " +
                "birth_date TEXT NOT NULL DEFAULT (date('now','-18 years','localtime')), " +
                "gender INTEGER NOT NULL DEFAULT 'u', " +
                "pic TEXT, " +
                "private BOOLEAN NOT NULL DEFAULT 0, " +
                "still_smoking BOOLEAN NOT NULL DEFAULT 0, " +
                "num_r_cigs INTEGER NOT NULL DEFAULT 1, " +
                "pack_price REAL NOT NULL DEFAULT 10, " +
                "start_date TEXT NOT NULL DEFAULT (date('now','start of year','localtime')), " +
                "stop_date TEXT NOT NULL DEFAULT (date('now', 'localtime')), " +
                "has_obdarix BOOLEAN NOT NULL DEFAULT 0, " +
                "had_e_cigs BOOLEAN NOT NULL DEFAULT 0, " +
                "user_since TEXT, " +
                "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')) )");

        // Any update stamps updated_at with the current epoch seconds. SQLite leaves recursive
        // triggers off by default, so the trigger's own UPDATE does not fire it again.
        db.execSQL("CREATE TRIGGER update_smoker_profiles AFTER UPDATE ON profiles " +
                "BEGIN UPDATE profiles SET updated_at = strftime('%s', 'now') WHERE _id = old._id; END");
    }

    /**
     * Creates a row with all defaults for a new user. CONFLICT_IGNORE leaves an existing row
     * untouched, and the event is posted either way.
     */
    public void addProfile(long userId) {
        ContentValues values = new ContentValues(1);
        values.put("_id", userId);

        database.getWritableDatabase().insertWithOnConflict("profiles", null, values, SQLiteDatabase.CONFLICT_IGNORE);

        de.greenrobot.event.EventBus.getDefault().post(new ApiRetryPolicy());
    }

    public void saveUserProfile(Identity profile) {
        // Ids below 1 are rejected before any database access.
        if (profile.getUserId() < 1) {
            throw new IllegalArgumentException("no user id");
        }

        SQLiteDatabase db = database.getWritableDatabase();

        Identity old = queryUserProfile(profile.getUserId(), db);

        // Skipping an equal profile avoids a write, a trigger-bumped updated_at and a reload
        // event.
        if (old == null || !old.equals(profile)) {
            ContentValues values = new ContentValues();
            values.put("_id", profile.getUserId());
            values.put("first_name", profile.getFirstName());
            values.put("last_name", profile.getLastName());
            values.put("birth_date", DateUtils2.dateFormat.print(profile.getBirthday()));
            values.put("gender", profile.getGender().getCode());
            values.put("private", profile.isPrivateAccount());
            values.put("country", profile.getCountry());
            values.put("pic", profile.getPicture());

            // Without a createdAt, an update keeps the stored user_since and an insert leaves it
            // null.
            if (profile.getCreatedAt() != null) {
                values.put("user_since", DateUtils2.dateFormat.print(profile.getCreatedAt()));
            }

            if (old == null) {
                // An insert leaves the smoking columns at their defaults.
                db.insert("profiles", null, values);
            }
            else {
                db.update("profiles", values, "_id=?", new String[]{String.valueOf(profile.getUserId())});
            }

            de.greenrobot.event.EventBus.getDefault().post(new ApiRetryPolicy());
        }
    }

    public void saveSmokerProfile(SmokerProfile profile) {
        if (profile.getUserId() < 1) {
            throw new IllegalArgumentException("no user id");
        }

        SQLiteDatabase db = database.getWritableDatabase();
        SmokerProfile old = querySmokerProfile(profile.getUserId(), db);

        // Same compare-then-write pattern as saveUserProfile. An insert here leaves the name
        // fields as empty strings and the other identity columns at their defaults.
        if (old == null || !old.equals(profile)) {
            ContentValues values = new ContentValues();
            values.put("_id", profile.getUserId());
            // Android binds Boolean values as 1 or 0 in SQLite.
            values.put("still_smoking", profile.isStillSmoking());
            values.put("num_r_cigs", profile.getNumCigs());
            values.put("pack_price", profile.getPackPrice());
            values.put("start_date", DateUtils2.dateFormat.print(profile.getStart()));
            values.put("stop_date", DateUtils2.dateFormat.print(profile.getStop()));
            values.put("has_obdarix", profile.hasObdarix());
            values.put("had_e_cigs", profile.hadECig());

            if (old == null) {
                db.insert("profiles", null, values);
            }
            else {
                db.update("profiles", values, "_id=?", new String[]{String.valueOf(profile.getUserId())});
            }

            de.greenrobot.event.EventBus.getDefault().post(new ApiQuery());
        }
    }

    /**
     * The private query helpers take a db, so the save methods can reuse their writable handle for
     * the compare step.
     */
    public Identity getUserProfile(long userId) {
        return queryUserProfile(userId, database.getReadableDatabase());
    }

    private Identity queryUserProfile(long userId, SQLiteDatabase db) {
        // The _id primary key matches at most one row. Returns null when no row exists.
        Cursor cursor = db.query("profiles",
                new String[]{"_id", "first_name", "last_name", "birth_date", "gender", "pic", "private", "country", "user_since"},
                "_id=?",
                new String[]{String.valueOf(userId)},
                null, null, null, "1");

        Identity profile = null;

        if (cursor.moveToFirst()) {
            IdentityCursor dataCursor = new IdentityCursor(cursor);
            profile = dataCursor.getIdentity();
        }

        cursor.close();

        return profile;
    }

    public SmokerProfile getSmokerProfile(long userId) {
        return querySmokerProfile(userId, database.getReadableDatabase());
    }

    /**
     * Reads only the smoking columns, so a row created only by saveUserProfile still matches here,
     * with those columns at their defaults.
     */
    private SmokerProfile querySmokerProfile(long userId, SQLiteDatabase db) {
        Cursor cursor = db.query("profiles",
                new String[]{"_id", "still_smoking", "num_r_cigs", "pack_price", "start_date", "stop_date", "has_obdarix", "had_e_cigs"},
                "_id=?",
                new String[]{String.valueOf(userId)},
                null, null, null, "1");

        SmokerProfile profile = null;

        if (cursor.moveToFirst()) {
            SmokerProfileCursor dataCursor = new SmokerProfileCursor(cursor);
            profile = dataCursor.getSmokerProfile();
        }

        cursor.close();

        return profile;
    }

    /**
     * Updates one column. With no row for userId nothing changes, yet ApiQuery is still posted.
     */
    public void setHasObdarix(long userId, boolean hasObdarix) {
        ContentValues values = new ContentValues(1);
        values.put("has_obdarix", hasObdarix);
        database.getWritableDatabase()
                .update("profiles", values, "_id=?", new String[]{String.valueOf(userId)});

        de.greenrobot.event.EventBus.getDefault().post(new ApiQuery());
    }

    /**
     * Same single-column update and event as setHasObdarix.
     */
    public void setHadECigs(long userId, boolean hadECigs) {
        ContentValues values = new ContentValues(1);
        values.put("had_e_cigs", hadECigs);
        database.getWritableDatabase()
                .update("profiles", values, "_id=?", new String[]{String.valueOf(userId)});

        de.greenrobot.event.EventBus.getDefault().post(new ApiQuery());
    }

    /**
     * Country belongs to the identity side, so this posts ApiRetryPolicy rather than ApiQuery.
     */
    public void setCountry(long userId, String code) {
        ContentValues values = new ContentValues(1);
        values.put("country", code);
        database.getWritableDatabase()
                .update("profiles", values, "_id=?", new String[]{String.valueOf(userId)});

        de.greenrobot.event.EventBus.getDefault().post(new ApiRetryPolicy());
    }
}
