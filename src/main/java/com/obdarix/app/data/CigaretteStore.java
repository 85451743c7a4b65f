/*
 * Stores one daily count per user and date in a SQLite table named cigs, reached through the
 * CigsDatabase singleton. createSchema must run on a new database before any other call. saveCount
 * formats the date with DateUtils2.dateFormat, updates or inserts the row, then posts a
 * DeviceBatteryInfo event on the default EventBus. getCount formats the date the same way and
 * reads the count back. The printed date text is the lookup key, so both sides must use the same
 * formatter.
 */
package com.obdarix.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdarix.app.network.DeviceBatteryInfo;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;

public class CigaretteStore {
    private final CigsDatabase dbHelper;

    public CigaretteStore(Context context) {
        dbHelper = CigsDatabase.getInstance(context);
    }

    public static void createSchema(SQLiteDatabase db) {
        // updated_at holds Unix time in seconds: the column default fills it on insert and the
        // trigger below refreshes it after each update. The index on (user_id, date) matches the
        // WHERE clause used by every read and write here.
        db.execSQL("CREATE TABLE cigs(" +
                "_id INTEGER PRIMARY KEY, user_id INTEGER NOT NULL, date TEXT NOT NULL, num_r_cigs INTEGER NOT NULL, " +
                "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')) )");
        db.execSQL("CREATE TRIGGER update_cigs AFTER UPDATE ON cigs" +
                " BEGIN UPDATE cigs SET updated_at = strftime('%s', 'now') WHERE _id = old._id; END");
        db.execSQL("CREATE INDEX cigs_index1 ON cigs(user_id, date)");
    }

    public void saveCount(long userId, LocalDate date, int num) {
        String dateText = DateUtils2.dateFormat.print(date);
        ContentValues values = new ContentValues();
        values.put("num_r_cigs", num);
        values.put("date", dateText);
        values.put("user_id", userId);
        // The table has no unique constraint on (user_id, date), so this update-then-insert order
        // is what keeps one row per user and day.
        upsert(userId, dateText, values);
        de.greenrobot.event.EventBus.getDefault().post(new DeviceBatteryInfo());
    }

    // Updates the row of the user and date, inserting it when no row matched.
    private void upsert(long userId, String date, ContentValues values) {
        // An update that matches no row returns 0, which is the signal to insert. If several rows
        // match, all of them get the new count.
        int updated = dbHelper.getWritableDatabase().updateWithOnConflict("cigs", values,
                "user_id=? AND date=?", new String[]{String.valueOf(userId), date}, SQLiteDatabase.CONFLICT_IGNORE);
        if (updated < 1) {
            dbHelper.getWritableDatabase().insert("cigs", null, values);
        }
    }

    public int getCount(long userId, LocalDate date) {
        return getCount(userId, DateUtils2.dateFormat.print(date));
    }

    /**
     * Returns at most one row. When no row matches, the result is 0, so a missing day reads the
     * same as a stored count of zero.
     */
    public int getCount(long userId, String date) {
        Cursor cursor = dbHelper.getReadableDatabase().query("cigs", new String[]{"num_r_cigs"},
                "user_id=? AND date=?", new String[]{String.valueOf(userId), date}, null, null, null, "1");
        int value = 0;
        if (cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }
        cursor.close();
        return value;
    }
}
