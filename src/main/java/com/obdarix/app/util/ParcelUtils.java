/*
 * Writes nullable dates, nullable longs and booleans to a Parcel as a presence byte of 1 or 0
 * followed by the value, and reads them back; each read must run in the same order as its write.
 */
package com.obdarix.app.util;

import android.os.Parcel;

import org.joda.time.LocalDate;

public class ParcelUtils {
    public static void writeDate(Parcel dest, LocalDate date) {
        dest.writeByte((byte) (date == null ? 0 : 1));
        // Dates travel as yyyy-MM-dd strings and come back through DateUtils2.parseDate.
        if (date != null)
            dest.writeString(DateUtils2.dateFormat.print(date));
    }

    public static LocalDate readDate(Parcel in) {
        byte notNull = in.readByte();
        LocalDate date;
        if (notNull == 1)
            date = DateUtils2.parseDate(in.readString());
        else
            date = null;
        return date;
    }

    public static void writeNullableLong(Parcel dest, Long id) {
        dest.writeByte((byte) (id == null ? 0 : 1));
        if (id != null)
            dest.writeLong(id);
    }

    public static Long readNullableLong(Parcel in) {
        byte notNull = in.readByte();
        Long id;
        if (notNull == 1)
            id = in.readLong();
        else
            id = null;
        return id;
    }

    public static void writeBoolean(Parcel dest, boolean b) {
        dest.writeByte(b ? (byte)1 : 0);
    }

    public static boolean readBoolean(Parcel in) {
        // Only byte 1 reads as true; any other byte is false.
        return in.readByte() == 1;
    }
}
