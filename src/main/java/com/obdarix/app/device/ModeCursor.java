/*
 * Wraps a cursor over the modes table and turns the current row into a Mode, reading columns by
 * name so the query's column order does not matter. readMode returns null when the cursor is not
 * on a row. The alarm is built from the raw integer that insertMode stores with toRaw.
 */
package com.obdarix.app.device;

import android.database.Cursor;
import android.database.CursorWrapper;

class ModeCursor extends CursorWrapper {
    final ModesStore owner;

    public ModeCursor(ModesStore owner, Cursor c) {
        super(c);
        this.owner = owner;
    }

    public Mode readMode() {
        if(isBeforeFirst() || isAfterLast()) return null;
        long id = getLong(getColumnIndexOrThrow("_id"));
        String name = getString(getColumnIndexOrThrow("name"));
        int power = getInt(getColumnIndexOrThrow("power"));
        int temperature = getInt(getColumnIndexOrThrow("max_temperature"));
        Alarm a = new Alarm(getInt(getColumnIndexOrThrow("alarm")));
        return new Mode(id, name, power, temperature, a);
    }
}
