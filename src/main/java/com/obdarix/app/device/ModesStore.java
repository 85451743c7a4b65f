/*
 * Keeps each device's modes in SQLite and reads them back in order of last update. saveModes
 * replaces a device's whole set in one transaction, saveMode adds one row, deleteMode removes one
 * row by id, and getModes reads the set through ModeCursor. Each write posts its event only after
 * the database work has finished.
 */
package com.obdarix.app.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.event.EventBus;
import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.network.ApiRequestBody;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds each device's modes in the modes table. Every write path below hands a new ApiRequestBody
 * to the EventBus, and DeviceModesPanel reloads its cards whenever it receives an ApiRequestBody.
 */
public class ModesStore {
    private final CigsDatabase dbHelper;

    public ModesStore(Context context) {
        dbHelper = CigsDatabase.getInstance(context);
    }

    public static void createTables(SQLiteDatabase db) {
        // updated_at holds seconds since the epoch from SQLite's strftime('%s'), and the column
        // default fills it in on insert.
        db.execSQL("CREATE TABLE modes(_id INTEGER PRIMARY KEY, " +
                "device INTEGER NOT NULL, " +
                "name TEXT NOT NULL DEFAULT '', " +
                "power INTEGER NOT NULL DEFAULT 0, " +
                "max_temperature INTEGER NOT NULL DEFAULT 200, " +
                "alarm INTEGER NOT NULL, " +
                "updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')))");
        // Refreshes updated_at whenever a row is updated, which moves the edited mode later in the
        // getModes order.
        db.execSQL("CREATE TRIGGER update_modes AFTER UPDATE ON modes BEGIN " +
                "UPDATE modes SET updated_at = strftime('%s', 'now') WHERE _id = old._id; END");
        // Every read and delete filters by device, which this index serves.
        db.execSQL("CREATE INDEX modes_index1 ON modes(device)");
    }

    public void saveModes(List<Mode> modes, long deviceId) {
        boolean hasChanged = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            List<Mode> dbModes = queryModes(deviceId, db);
            // List.equals compares element by element in order, using Mode's equals. An identical
            // list causes no delete, no insert and no event.
            if (!dbModes.equals(modes)) {
                hasChanged = true;
                // The delete is skipped when nothing is stored yet, for example on the first save
                // for a device.
                if (!dbModes.isEmpty()) {
                    db.delete("modes", "device=?", new String[]{String.valueOf(deviceId)});
                }
                // Reinserted rows get new _id values, so mode ids read before this save no longer
                // match these rows.
                for (Mode mode : modes) {
                    insertMode(mode, deviceId, db);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        // Posting after endTransaction means listeners that reload from the store see the
        // committed rows.
        if (hasChanged) {
            EventBus.getDefault().post(new ApiRequestBody());
        }
    }

    public void saveMode(Mode mode, long deviceId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Each call adds a new row, even when an equal mode is already stored.
        insertMode(mode, deviceId, db);
        EventBus.getDefault().post(new ApiRequestBody());
    }

    private void insertMode(Mode mode, long deviceId, SQLiteDatabase db) {
        ContentValues cv = new ContentValues();
        cv.put("device", deviceId);
        cv.put("name", mode.getName());
        cv.put("power", mode.getPower());
        cv.put("max_temperature", mode.getTemperature());
        cv.put("alarm", mode.getAlarm().toRaw());
        db.insert("modes", null, cv);
    }

    public void deleteMode(long id) {
        dbHelper.getWritableDatabase().delete("modes", "_id=?", new String[]{String.valueOf(id)});
        EventBus.getDefault().post(new ApiRequestBody());
    }

    public List<Mode> getModes(long deviceId) {
        return queryModes(deviceId, dbHelper.getReadableDatabase());
    }

    private List<Mode> queryModes(long deviceId, SQLiteDatabase db) {
        List<Mode> result = new ArrayList<Mode>();
        Cursor c = db.query("modes", null, "device=?", new String[]{String.valueOf(deviceId)},
                null, null, "updated_at");
        // A fresh cursor starts before the first row, so moveToNext reaches every row, and
        // readMode is only called on a valid position.
        for (ModeCursor mc = new ModeCursor(this, c); mc.moveToNext(); ) {
            result.add(mc.readMode());
        }
        c.close();
        return result;
    }

}
