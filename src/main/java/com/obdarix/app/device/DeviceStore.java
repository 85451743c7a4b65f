/*
 * Stores devices in the SQLite devices table, one row per mac and user pair, and turns rows into
 * Device objects through DeviceCursor. Writes go through the shared CigsDatabase helper and then
 * post a BleScanEvent on the default EventBus. DeviceDetailLoader and DevicesLoader react to that
 * event by reloading. A trigger restamps updated_at whenever a row is updated, so reads ordered by
 * updated_at descending put the most recently changed device first.
 */
package com.obdarix.app.device;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;

import de.greenrobot.event.EventBus;
import com.obdarix.app.ble.BleScanEvent;
import com.obdarix.app.data.CigsDatabase;

import java.util.ArrayList;
import java.util.List;

public class DeviceStore {

    private final CigsDatabase dbHelper;

    public DeviceStore(Context context) {
        dbHelper = CigsDatabase.getInstance(context);
    }

    public static void createTables(SQLiteDatabase db) {
        // Defaults apply when an insert leaves a column out: impedance and power 0, turn_off 144,
        // max_battery 4200, max_temperature 200. The UNIQUE (mac, user) pair is what the REPLACE,
        // ABORT and IGNORE conflict strategies below act on.
        db.execSQL("CREATE TABLE devices(_id INTEGER PRIMARY KEY, user INTEGER NOT NULL, mac TEXT NOT NULL, updated_at INTEGER NOT NULL DEFAULT (strftime('%s', 'now')), ext_id INTEGER, name TEXT NOT NULL, firmware TEXT NOT NULL, hardware TEXT NOT NULL, battery INTEGER NOT NULL, twist INTEGER NOT NULL, nicotine INTEGER NOT NULL, alarm INTEGER NOT NULL, impedance INTEGER NOT NULL DEFAULT 0, turn_off INTEGER NOT NULL DEFAULT " + 144 + ", max_battery INTEGER NOT NULL DEFAULT " + 4200 + ", max_temperature INTEGER NOT NULL DEFAULT " + 200 + ", power INTEGER NOT NULL DEFAULT 0, UNIQUE (mac, user))");
        // The trigger's own UPDATE does not fire the trigger again, because SQLite leaves
        // recursive triggers off by default. As a result, updated_at becomes the current epoch
        // second after every update.
        db.execSQL("CREATE TRIGGER update_devices AFTER UPDATE ON devices BEGIN UPDATE devices SET updated_at = strftime('%s', 'now') WHERE _id = old._id; END");
        // The (user, mac) index serves both the user=? lookups and the mac=? AND user=? lookups.
        db.execSQL("CREATE INDEX devices_index1 ON devices(user, mac)");
    }

    /**
     * The local id is bound only when positive, so a new row otherwise gets a fresh rowid. With
     * REPLACE, a clash on _id or on the (mac, user) pair deletes the old row first. Any column
     * left out, such as ext_id when it is null, then takes its default instead of keeping the old
     * value. The event is posted unconditionally.
     */
    public long insertOrReplace(Device device) {
        ContentValues values = new ContentValues();
        if (device.getLocalId() > 0) {
            values.put("_id", device.getLocalId());
        }
        values.put("mac", device.getAddress());
        values.put("user", device.getUserId());
        if (device.getExtId() != null) {
            values.put("ext_id", device.getExtId());
        }
        values.put("name", device.getName());
        values.put("firmware", device.getFirmwareVersion());
        values.put("hardware", device.getHardwareVersion());
        values.put("battery", device.getBatteryLevel());
        values.put("max_battery", device.getMaxBattery());
        values.put("twist", device.getTwist());
        values.put("power", device.getPower());
        values.put("nicotine", device.getNicotine());
        values.put("alarm", device.getAlarm().toRaw());
        values.put("impedance", device.getConfiguredResistance());
        values.put("turn_off", device.getTurnOff());
        values.put("max_temperature", device.getMaxTemperature());
        long rowId = dbHelper.getWritableDatabase().insertWithOnConflict("devices", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        EventBus.getDefault().post(new BleScanEvent());
        return rowId;
    }

    /**
     * The result is true when at least one row matches the pair. Any exception from the query is
     * reported as false.
     */
    public boolean exists(long userId, String address) {
        try {
            return DatabaseUtils.longForQuery(dbHelper.getReadableDatabase(), "SELECT COUNT(*) FROM devices WHERE mac=? AND user=?", new String[]{String.valueOf(address), String.valueOf(userId)}) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike insertOrReplace, this binds ext_id even when it is null and never sets _id. If the
     * (mac, user) pair already exists, the constraint exception is swallowed and rowId stays 0. In
     * that case no event is posted, so callers can tell a duplicate by a result that is not
     * positive.
     */
    public long insert(Device device) {
        ContentValues values = new ContentValues();
        values.put("mac", device.getAddress());
        values.put("user", device.getUserId());
        values.put("ext_id", device.getExtId());
        values.put("name", device.getName());
        values.put("firmware", device.getFirmwareVersion());
        values.put("hardware", device.getHardwareVersion());
        values.put("battery", device.getBatteryLevel());
        values.put("max_battery", device.getMaxBattery());
        values.put("twist", device.getTwist());
        values.put("power", device.getPower());
        values.put("nicotine", device.getNicotine());
        values.put("alarm", device.getAlarm().toRaw());
        values.put("impedance", device.getConfiguredResistance());
        values.put("turn_off", device.getTurnOff());
        values.put("max_temperature", device.getMaxTemperature());
        long rowId = 0;
        try {
            rowId = dbHelper.getWritableDatabase().insertWithOnConflict("devices", null, values, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLiteConstraintException ignored) {
        }
        if (rowId > 0) {
            EventBus.getDefault().post(new BleScanEvent());
        }
        return rowId;
    }

    /**
     * A positive local id selects the row. Otherwise the row is matched by address and user id.
     * The guard rejects a device that has neither. mac, user and ext_id are never written here,
     * and a constraint clash is skipped silently because of CONFLICT_IGNORE.
     */
    public void update(Device device) {
        if (device.getLocalId() < 1 && device.getUserId() < 1) {
            throw new IllegalArgumentException();
        }
        ContentValues values = new ContentValues();
        values.put("name", device.getName());
        values.put("firmware", device.getFirmwareVersion());
        values.put("hardware", device.getHardwareVersion());
        values.put("battery", device.getBatteryLevel());
        values.put("max_battery", device.getMaxBattery());
        values.put("twist", device.getTwist());
        values.put("power", device.getPower());
        values.put("nicotine", device.getNicotine());
        values.put("alarm", device.getAlarm().toRaw());
        values.put("impedance", device.getConfiguredResistance());
        values.put("turn_off", device.getTurnOff());
        values.put("max_temperature", device.getMaxTemperature());
        if (values.size() > 0) {
            if (device.getLocalId() > 0) {
                updateById(device.getLocalId(), values);
            } else {
                updateByMacAndUser(device.getAddress(), device.getUserId(), values);
            }
            EventBus.getDefault().post(new BleScanEvent());
        }
    }

    /**
     * The event is posted even when no row has this id.
     */
    public void updateExtId(long id, long extId) {
        ContentValues values = new ContentValues(1);
        values.put("ext_id", extId);
        updateById(id, values);
        EventBus.getDefault().post(new BleScanEvent());
    }

    private boolean updateById(long deviceId, ContentValues values) {
        int ret = dbHelper.getWritableDatabase().updateWithOnConflict("devices", values, "_id=?", new String[]{String.valueOf(deviceId)}, SQLiteDatabase.CONFLICT_IGNORE);
        return ret > 0;
    }

    private boolean updateByMacAndUser(String address, long userId, ContentValues values) {
        int ret = dbHelper.getWritableDatabase().updateWithOnConflict("devices", values, "mac=? AND user=?", new String[]{address, String.valueOf(userId)}, SQLiteDatabase.CONFLICT_IGNORE);
        return ret > 0;
    }

    /**
     * Dividing by 1000 gives seconds, the same unit strftime('%s') stores. The update trigger then
     * restamps the row, which moves this device to the front of queryByUser and findLatestForUser.
     */
    public void touch(String address, long userId) {
        if (userId < 1) {
            throw new IllegalArgumentException();
        }
        ContentValues values = new ContentValues(1);
        values.put("updated_at", System.currentTimeMillis() / 1000);
        dbHelper.getWritableDatabase().update("devices", values, "mac=? AND user=?", new String[]{address, String.valueOf(userId)});
        EventBus.getDefault().post(new BleScanEvent());
    }

    /**
     * Rows are matched by ext_id rather than local id, so rows whose ext_id is null are never
     * changed by this method.
     */
    public void updateMaxBattery(int value, long extId) {
        ContentValues values = new ContentValues(1);
        values.put("max_battery", value);
        dbHelper.getWritableDatabase().update("devices", values, "ext_id=?", new String[]{String.valueOf(extId)});
        EventBus.getDefault().post(new BleScanEvent());
    }

    public void delete(long deviceId) {
        if (deviceId < 1) {
            throw new IllegalArgumentException();
        }
        dbHelper.getWritableDatabase().delete("devices", "_id=?", new String[]{String.valueOf(deviceId)});
        EventBus.getDefault().post(new BleScanEvent());
    }

    /**
     * The cursor is closed once it is exhausted. A user with no devices gets an empty list, never
     * null.
     */
    public List<Device> findAllForUser(long id) {
        List<Device> list = new ArrayList<>();
        DeviceCursor cursor = queryByUser(id);
        while (cursor.moveToNext()) {
            Device device = cursor.getDevice();
            list.add(device);
        }
        cursor.close();
        return list;
    }

    /**
     * The caller owns the returned cursor and must close it. Rows come most recently updated
     * first.
     */
    public DeviceCursor queryByUser(long id) {
        Cursor c = dbHelper.getReadableDatabase().query("devices", null, "user=?", new String[]{String.valueOf(id)}, null, null, "updated_at DESC");
        return new DeviceCursor(c);
    }

    /**
     * The query is limited to one row, and the result is null when no device has this id.
     */
    public Device findById(long id) {
        Cursor c = dbHelper.getReadableDatabase().query("devices", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null, "1");
        Device device = null;
        if (c.moveToFirst()) {
            device = new DeviceCursor(c).getDevice();
        }
        c.close();
        return device;
    }

    public Device findByMacAndUser(String mac, long userId) {
        Cursor c = dbHelper.getReadableDatabase().query("devices", null, "mac=? AND user=?", new String[]{mac, String.valueOf(userId)}, null, null, null, "1");
        Device device = null;
        if (c.moveToFirst()) {
            device = new DeviceCursor(c).getDevice();
        }
        c.close();
        return device;
    }

    /**
     * Returns the row with the largest updated_at for the user, or null when the user has no
     * devices.
     */
    public Device findLatestForUser(long id) {
        Cursor c = dbHelper.getReadableDatabase().query("devices", null, "user=?", new String[]{String.valueOf(id)}, null, null, "updated_at DESC", "1");
        Device device = null;
        if (c.moveToFirst()) {
            device = new DeviceCursor(c).getDevice();
        }
        c.close();
        return device;
    }

    public int getTwist(String address, long userId) {
        try {
            // The single twist value is read as a long and narrowed to int.
            return (int) DatabaseUtils.longForQuery(dbHelper.getReadableDatabase(), "SELECT twist FROM devices WHERE mac=? AND user=?", new String[]{address, String.valueOf(userId)});
        } catch (SQLiteDoneException e) {
            // no stored device: fall back to the default twist
            return 3300;
        }
    }

}
