/*
 * Keeps each user's goals in the SQLite goals table and announces every change by posting a new
 * ApiResponseParser on the default EventBus. save replaces the user's rows with a single limit
 * goal, but only when that goal differs from the one currently read back. saveProgram replaces
 * them with one row per program entry, and deleteForUser clears them. Reads go through
 * queryForUser, which picks at most one row that is dated today or undated and converts it with
 * GoalCursor.
 */
package com.obdarix.app.goals;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

import java.util.List;

public class GoalStore {

    private final CigsDatabase helper;

    public GoalStore(Context context) {
        this(CigsDatabase.getInstance(context));
    }

    public GoalStore(CigsDatabase helper) {
        this.helper = helper;
    }

    public static void createTables(SQLiteDatabase db) {
        // updated_at defaults to the Unix time in seconds on insert, and the trigger refreshes it
        // on every update; the index on user and date serves the lookup in queryForUser.
        db.execSQL("CREATE TABLE goals(_id INTEGER PRIMARY KEY, user INTEGER NOT NULL, type TEXT NOT NULL, limit_ INTEGER NOT NULL, date TEXT, end_date TEXT, updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')))");
        db.execSQL("CREATE TRIGGER update_goals AFTER UPDATE ON goals BEGIN UPDATE goals SET updated_at = strftime('%s', 'now') WHERE _id = old._id; END");
        db.execSQL("CREATE INDEX goals_index1 ON goals(user, date)");
    }

    public void save(Goal goal) {
        boolean changed = true;
        // The goal's getCreatedAt value becomes the row's _id and must be positive, as must the
        // user id.
        long goalId = goal.getCreatedAt();
        if (goalId < 1) {
            throw new IllegalArgumentException();
        }
        long userId = goal.getUserId();
        if (userId < 1) {
            throw new IllegalArgumentException();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            Goal existing = queryForUser(userId, db);
            // The new goal is compared with the goal read inside the same transaction, so an
            // identical goal leaves the table untouched and posts nothing.
            if (!goal.equals(existing)) {
                db.delete("goals", "USER=?", new String[]{String.valueOf(userId)});
                ContentValues values = new ContentValues();
                values.put("_id", goalId);
                values.put("user", userId);
                values.put("type", goal.getType().getKey());
                values.put("limit_", goal.getValue());
                db.insert("goals", null, values);
                // The transaction is marked successful only on the write path; on the unchanged
                // path endTransaction rolls back a transaction that wrote nothing.
                db.setTransactionSuccessful();
            } else {
                changed = false;
            }
        } finally {
            db.endTransaction();
        }
        if (changed) {
            de.greenrobot.event.EventBus.getDefault().post(new com.obdarix.app.network.ApiResponseParser());
        }
    }

    public void saveProgram(Goal goal, List<ProgramEntry> entries) {
        long userId = goal.getUserId();
        if (userId < 1) {
            throw new IllegalArgumentException();
        }
        LocalDate programEnd = goal.getEndDate();
        if (programEnd == null) {
            throw new NullPointerException();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            // All earlier rows for the user, whether limit or program rows, are removed first so
            // that only this program's rows remain.
            db.delete("goals", "USER=?", new String[]{String.valueOf(userId)});
            ContentValues values = new ContentValues();
            // The same ContentValues is reused, and every key is overwritten on each pass, so no
            // value carries over between entries. Each entry's date must be non-null and at least
            // ten characters long, since only its first ten are kept as the day; every row shares
            // the program's end date.
            for (ProgramEntry data : entries) {
                values.put("user", userId);
                values.put("_id", data.id);
                values.put("type", GoalType.REAL_CIGS.getKey());
                values.put("limit_", data.limit);
                values.put("date", data.date.substring(0, 10));
                values.put("end_date", DateUtils2.dateFormat.print(programEnd));
                db.insert("goals", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        de.greenrobot.event.EventBus.getDefault().post(new com.obdarix.app.network.ApiResponseParser());
    }

    public void deleteForUser(long userId) {
        if (userId < 1) {
            throw new IllegalArgumentException();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete("goals", "USER=?", new String[]{String.valueOf(userId)});
        // Posts only when rows were actually removed, so clearing a user with no goals is silent.
        if (count > 0) {
            de.greenrobot.event.EventBus.getDefault().post(new com.obdarix.app.network.ApiResponseParser());
        }
    }

    public Goal findForUser(long userId) {
        SQLiteDatabase db = helper.getReadableDatabase();
        return queryForUser(userId, db);
    }

    /**
     * Fetch the current (first or only) goal in the database for a user,
     * or null if there isn't one.
     */
    private Goal queryForUser(long userId, SQLiteDatabase db) {
        // Program rows carry a date and match only on today's date, while limit rows have no date
        // and always match; the limit argument of one returns at most one row.
        Cursor cursor = db.query("goals",
                new String[]{"user", "_id", "type", "limit_", "end_date"},
                "user=? AND (DATE=? OR DATE IS NULL)",
                new String[]{String.valueOf(userId), DateUtils2.dateFormat.print(new LocalDate())},
                null, null, null, "1");
        Goal goal = null;
        if (cursor.moveToFirst()) {
            GoalCursor wrappedCursor = new GoalCursor(cursor);
            goal = wrappedCursor.toGoal();
        }
        cursor.close();
        return goal;
    }

}
