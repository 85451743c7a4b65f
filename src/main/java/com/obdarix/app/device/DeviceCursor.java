/*
 * Wraps a database Cursor and turns its current row into a Device by reading each column by name
 * and feeding the values to DeviceBuilder. getColumnIndexOrThrow makes any missing column throw
 * IllegalArgumentException. The caller moves the cursor; getDevice reads only the row it is on.
 */
package com.obdarix.app.device;

import android.database.Cursor;
import android.database.CursorWrapper;

public class DeviceCursor extends CursorWrapper {

    public DeviceCursor(Cursor cursor) {
        super(cursor);
    }

    public Device getDevice() {
        // Returns null when the cursor is not on a row, including an empty result.
        if (isBeforeFirst() || isAfterLast()) {
            return null;
        }

        long id = getLong(getColumnIndexOrThrow("_id"));
        String identifier = getString(getColumnIndexOrThrow("mac"));
        long userId = getLong(getColumnIndexOrThrow("user"));

        // A NULL ext_id stays a null Long instead of becoming 0.
        Long extId = null;
        int idx = getColumnIndexOrThrow("ext_id");
        if (!isNull(idx)) {
            extId = getLong(idx);
        }

        String name = getString(getColumnIndexOrThrow("name"));
        String firmware = getString(getColumnIndexOrThrow("firmware"));
        String hardware = getString(getColumnIndexOrThrow("hardware"));

        int battery = getInt(getColumnIndexOrThrow("battery"));
        int maxBattery = getInt(getColumnIndexOrThrow("max_battery"));
        int twist = getInt(getColumnIndexOrThrow("twist"));
        int power = getInt(getColumnIndexOrThrow("power"));
        int nicotine = getInt(getColumnIndexOrThrow("nicotine"));

        idx = getColumnIndexOrThrow("alarm");
        Alarm alarm = new Alarm(getInt(idx));

        // A NULL impedance is read as 0.
        int impedance = 0;
        idx = getColumnIndexOrThrow("impedance");
        if (!isNull(idx)) {
            impedance = getInt(idx);
        }

        // turn_off goes through withPowerSaving, so stored values outside 0x90–0x9F come back as
        // 0x90.
        int powerSaving = getInt(getColumnIndexOrThrow("turn_off"));
        int maxTemperature = getInt(getColumnIndexOrThrow("max_temperature"));

        // stored in seconds
        long updatedAt = getLong(getColumnIndexOrThrow("updated_at"));

        // updatedAt is converted to milliseconds here; for example, 1,234 s becomes 1,234,000 ms.
        return new DeviceBuilder(id, identifier, userId)
                .withExtId(extId)
                .withFirmware(firmware)
                .withName(name)
                .withHardware(hardware)
                .withBattery(battery)
                .withMaxBattery(maxBattery)
                .withNicotine(nicotine)
                .withTwist(twist)
                .withPower(power)
                .withAlarm(alarm)
                .withImpedance(impedance)
                .withPowerSaving(powerSaving)
                .withMaxTemperature(maxTemperature)
                .withUpdatedAt(updatedAt * 1000)
                .build();
    }
}
