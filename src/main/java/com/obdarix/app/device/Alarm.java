/*
 * Packs an alarm into one 16-bit raw value: the low 15 bits hold the value, and the top bit 0x8000
 * is set when the alarm is disabled. The raw constructor and toRaw are inverses over that layout.
 * isSet treats both 0 and 32767 (all 15 bits set) as no alarm, and createOff and reset both use
 * 32767. Parcel support writes the flag and the value as separate fields.
 */
package com.obdarix.app.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdarix.app.util.ParcelUtils;

/**
 * Controls Obdarix alarms.
 */
public class Alarm implements Parcelable {
    private boolean enabled;
    private int value;

    public static Alarm createOff() {
        Alarm alarm = new Alarm(32767);
        alarm.setEnabled(true);
        return alarm;
    }

    public Alarm(int raw) {
        // Example: raw 0x8005 gives enabled false and value 5, while raw 5 gives enabled true and
        // value 5.
        this.enabled = (raw & 0x8000) == 0;
        value = raw & 0x7FFF;
    }

    public Alarm(int raw, boolean enabled) {
        this.enabled = enabled;
        // Bit 15 of raw is dropped here, and enabled comes from the argument instead.
        value = (raw & 0x7FFF);
    }

    @Override public int describeContents() {
        return 0;
    }

    @Override public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBoolean(dest, enabled);
        dest.writeInt(value);
    }

    private Alarm(Parcel in) {
        enabled = ParcelUtils.readBoolean(in);
        value = in.readInt();
    }

    public static final Parcelable.Creator<Alarm> CREATOR = new Parcelable.Creator<Alarm>() {
        @Override public Alarm createFromParcel(Parcel source) {
            return new Alarm(source);
        }

        @Override public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public int toRaw() {
        int result = value;
        // Example: enabled false with value 5 returns 0x8005. The value is already masked to 15
        // bits, so adding 0x8000 cannot carry.
        if (!enabled)
            result += 0x8000;
        return result;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        // The mask keeps the value within 0 to 32767, so 0x18000 stores 0.
        this.value = value & 0x7FFF;
    }

    public boolean isSet() {
        return value != 0 && value < 32767;
    }

    public void reset() {
        value = 32767;
        enabled = true;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Alarm alarm = (Alarm) o;

        return enabled == alarm.enabled && value == alarm.value;
    }

    @Override public int hashCode() {
        int result = enabled ? 1 : 0;
        result = 31 * result + value;
        return result;
    }

    @Override public String toString() {
        return value + ", blocked: " + enabled;
    }
}
