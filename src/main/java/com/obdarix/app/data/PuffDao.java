/*
 * Reads and writes puffs rows through the shared CigsDatabase helper. Writes are either a plain
 * insert or an insert that ignores a duplicate (user, device, second); reads go through one query
 * helper returning puffs oldest first, either the unsynced ones or those inside a day window whose
 * bounds are local-midnight seconds. markSynced flags one row by its id.
 */
package com.obdarix.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.LocalDate;

import java.util.ArrayList;
import java.util.List;

/**
 * Puffs in table puffs (CigsDatabase); timestamps are stored in seconds.
 */
public class PuffDao {
    /**
     * The order must match the column indexes read in query: 0 is _id, 3 timestamp, and 7 and 8
     * the nullable coordinates.
     */
    private static final String[] COLUMNS = {"_id", "user_id", "mac", "timestamp", "duration_ms", "nicotine",
            "impedance", "latitude", "longitude"};

    private final CigsDatabase dbHelper;

    public PuffDao(Context context) {
        dbHelper = CigsDatabase.getInstance(context);
    }

    /**
     * Protocol 32 and up: each record is read once, so it is simply inserted.
     */
    public long insert(Puff puff) {
        // Returns the new row id, or -1 on error as SQLiteDatabase.insert does; a puff breaking
        // the UNIQUE key is such an error here.
        return dbHelper.getWritableDatabase().insert("puffs", null, toValues(puff));
    }

    /**
     * Older devices send their memory again until it is erased; a puff already stored is skipped.
     */
    public long saveIfNew(Puff puff) {
        // With CONFLICT_IGNORE a duplicate (user, device, second) raises no error and leaves the
        // stored row, including its synced flag, as it was.
        return dbHelper.getWritableDatabase().insertWithOnConflict("puffs", null, toValues(puff), SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * synced is not set, so new rows take the column default 0; a null latitude or longitude is
     * stored as NULL.
     */
    private static ContentValues toValues(Puff puff) {
        ContentValues values = new ContentValues();
        values.put("user_id", puff.userId);
        values.put("mac", puff.mac);
        values.put("timestamp", puff.timestamp);
        values.put("duration_ms", puff.durationMs);
        values.put("nicotine", puff.nicotineLevel);
        values.put("impedance", puff.impedance);
        values.put("latitude", puff.latitude);
        values.put("longitude", puff.longitude);
        return values;
    }

    /**
     * Oldest first.
     */
    public List<Puff> findUnsynced(long userId) {
        return query("user_id=? AND synced=0", String.valueOf(userId));
    }

    public void markSynced(long rowId) {
        ContentValues values = new ContentValues(1);
        values.put("synced", 1);
        dbHelper.getWritableDatabase().update("puffs", values, "_id=?", new String[]{String.valueOf(rowId)});
    }

    /**
     * Puffs from sinceMillis (ms, rounded up to whole seconds) to the end of day.
     */
    public List<Puff> findPuffsSince(long userId, long sinceMillis, LocalDate day) {
        // The lower bound rounds up: sinceMillis 1500 gives second 2, so a puff stamped at second
        // 1 is left out. The upper bound is the next day's local midnight, exclusive.
        return query("user_id=? AND timestamp>=? AND timestamp<?", String.valueOf(userId),
                String.valueOf((sinceMillis + 999) / 1000), String.valueOf(startOfDay(day.plusDays(1))));
    }

    public List<Puff> findPuffsForDay(long userId, LocalDate day) {
        // Midnight in ms divides exactly, so (ms + 999) / 1000 gives midnight back and the window
        // is the whole local day.
        return findPuffsSince(userId, startOfDay(day) * 1000, day);
    }

    public int countPuffsForDay(long userId, LocalDate day) {
        // Same bounds as findPuffsForDay, counted in SQL without building the list.
        return (int) DatabaseUtils.queryNumEntries(dbHelper.getReadableDatabase(), "puffs",
                "user_id=? AND timestamp>=? AND timestamp<?", new String[]{String.valueOf(userId),
                        String.valueOf(startOfDay(day)), String.valueOf(startOfDay(day.plusDays(1)))});
    }

    private static long startOfDay(LocalDate day) {
        // Start of the day in the default time zone, in seconds, matching the stored timestamps.
        return day.toDateTimeAtStartOfDay().getMillis() / 1000;
    }

    private List<Puff> query(String selection, String... args) {
        // Sorted by timestamp, which is why every returned list is oldest first.
        Cursor c = dbHelper.getReadableDatabase().query("puffs", COLUMNS, selection, args, null, null, "timestamp");
        List<Puff> list = new ArrayList<>();
        while (c.moveToNext()) {
            // isNull is checked first because getDouble returns 0 for NULL, which would become a
            // real coordinate.
            list.add(new Puff(c.getLong(0), c.getLong(1), c.getString(2), c.getLong(3), c.getInt(4), c.getInt(5),
                    c.getInt(6), c.isNull(7) ? null : c.getDouble(7), c.isNull(8) ? null : c.getDouble(8)));
        }
        c.close();
        return list;
    }
}
