/*
 * Models one device that a user owns. It carries its ids, version strings, address, battery
 * reading, settings, alarm and last-seen time, and it can cross process boundaries as a
 * Parcelable. The package-level constructor enforces full data only for devices that have no local
 * id yet. The parcel constructor and writeToParcel must keep the same field order. Some getters
 * derive values instead of returning raw fields: battery percentage and voltage, a resistance
 * fallback, and a clamped turn-off value. equals and hashCode cover every field, including the
 * mutable ones.
 */
package com.obdarix.app.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DeviceMath;
import com.obdarix.app.util.ParcelUtils;
import com.obdarix.app.util.ScoreMapper;

/**
 * Represents a user's device.
 */

public class Device implements Parcelable {

    private final long userId;
    private final long localId;
    /**
     * Nullable, unlike the other ids; it is parcelled through the ParcelUtils nullable-long
     * helpers.
     */
    private final Long extId;
    private String firmwareVersion;
    private String name;
    private String hardwareVersion;
    private final String address;
    /**
     * Holds one of two kinds of reading: values of 100 or less go through ScoreMapper for the
     * percentage and DeviceMath.voltageToLevel for the voltage, while larger values are returned
     * as the voltage directly and scaled against maxBattery for the percentage.
     */
    private int batteryLevel;
    private int maxBattery;
    private int nicotine;
    private int twist;
    private int power;
    private Alarm alarm;
    private final long lastSeen;
    private int configuredResistance;
    /**
     * The setter keeps this within 144..159, but the constructor and the parcel store whatever
     * they receive.
     */
    private int turnOff;
    private int maxTemperature;

    Device(long userId, long localId, Long extId, String firmwareVersion,
           String name, String hardwareVersion, String address, int batteryLevel,
           int maxBattery, int nicotine, int twist, int power, Alarm alarm,
           int configuredResistance, int turnOff, int maxTemperature, long lastSeen) {
        // Registered devices (localId of 1 or more) skip these checks, so their strings and alarm
        // may be null.
        if (localId < 1) {
            // devices not yet registered on the server must carry their full local data
            if (address == null) {
                throw new NullPointerException();
            } else if (firmwareVersion == null) {
                throw new NullPointerException();
            } else if (name == null) {
                throw new NullPointerException();
            } else if (hardwareVersion == null) {
                throw new NullPointerException();
            } else if (alarm == null) {
                throw new NullPointerException();
            } else if (userId < 1) {
                // Unregistered devices also need a positive owner; this is checked after the null
                // checks, so a missing string is reported first.
                throw new IllegalArgumentException();
            }
        }

        this.userId = userId;
        this.localId = localId;
        this.extId = extId;
        this.firmwareVersion = firmwareVersion;
        this.name = name;
        this.hardwareVersion = hardwareVersion;
        this.address = address;
        this.batteryLevel = batteryLevel;
        this.maxBattery = maxBattery;
        this.nicotine = nicotine;
        this.twist = twist;
        this.power = power;
        this.alarm = alarm;
        this.configuredResistance = configuredResistance;
        this.turnOff = turnOff;
        this.lastSeen = lastSeen;
        this.maxTemperature = maxTemperature;
    }

    Device(Parcel source) {
        // The read order must match writeToParcel exactly.
        userId = source.readLong();
        localId = source.readLong();
        // Paired with writeNullableLong below, which allows a null extId to survive the round
        // trip.
        extId = ParcelUtils.readNullableLong(source);
        firmwareVersion = source.readString();
        name = source.readString();
        hardwareVersion = source.readString();
        address = source.readString();
        batteryLevel = source.readInt();
        maxBattery = source.readInt();
        nicotine = source.readInt();
        // Power is read before twist, matching the write order below rather than the field
        // declaration order.
        power = source.readInt();
        twist = source.readInt();
        // Uses Alarm's class loader so the parcel can create the Alarm; a null alarm written by
        // writeParcelable comes back as null.
        alarm = source.readParcelable(Alarm.class.getClassLoader());
        configuredResistance = source.readInt();
        turnOff = source.readInt();
        maxTemperature = source.readInt();
        lastSeen = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userId);
        dest.writeLong(localId);
        ParcelUtils.writeNullableLong(dest, extId);
        dest.writeString(firmwareVersion);
        dest.writeString(name);
        dest.writeString(hardwareVersion);
        dest.writeString(address);
        dest.writeInt(batteryLevel);
        dest.writeInt(maxBattery);
        dest.writeInt(nicotine);
        dest.writeInt(power);
        dest.writeInt(twist);
        // The Parcelable flags argument goes to the alarm.
        dest.writeParcelable(alarm, flags);
        dest.writeInt(configuredResistance);
        dest.writeInt(turnOff);
        dest.writeInt(maxTemperature);
        dest.writeLong(lastSeen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; both callbacks delegate to the helper methods
     * below.
     */
    public static final Parcelable.Creator<Device> CREATOR
            = new Parcelable.Creator<Device>() {

        @Override
        public Device createFromParcel(Parcel in) {
            return createDevice(in);
        }

        @Override
        public Device[] newArray(int size) {
            return newDeviceArray(size);
        }

        public Device createDevice(Parcel in) {
            return new Device(in);
        }

        public Device[] newDeviceArray(int size) {
            return new Device[size];
        }
    };

    public long getUserId() {
        return userId;
    }

    public long getLocalId() {
        return localId;
    }

    public Long getExtId() {
        return extId;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Unlike the constructor for registered devices, the setter refuses a null name.
        if (name == null)
            throw new NullPointerException();

        this.name = name;
    }

    public String getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public String getAddress() {
        return address;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBatteryPercentage() {
        // Levels of 100 or less are mapped through ScoreMapper using the parsed firmware version.
        // Larger values are passed with maxBattery to DeviceMath.computePercent.
        return batteryLevel <= 100
                ? ScoreMapper.toScore(batteryLevel, AppUtils.parseVersionCode(firmwareVersion))
                : DeviceMath.computePercent(batteryLevel, maxBattery);
    }

    /**
     * For a level of 100 or less the value is converted with DeviceMath.voltageToLevel; above 100
     * it is returned unchanged.
     */
    public int getBatteryVoltage() {
        return batteryLevel > 100 ? batteryLevel
                : DeviceMath.voltageToLevel(batteryLevel);
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getMaxBattery() {
        return maxBattery;
    }

    public int getNicotine() {
        return nicotine;
    }

    public void setNicotine(int nicotine) {
        this.nicotine = nicotine;
    }

    public int getTwist() {
        return twist;
    }

    public void setTwist(int twist) {
        this.twist = twist;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    public void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    public int getConfiguredResistance() {
        // values of 400 or less are treated as unset and fall back to 2000
        return configuredResistance > 400 ? configuredResistance : 2000;
    }

    public void setConfiguredResistance(int configuredResistance) {
        this.configuredResistance = configuredResistance;
    }

    public int getTurnOff() {
        return turnOff;
    }

    public void setTurnOff(int turnOff) {
        // Out-of-range values fall back to 144: 150 is kept, while 143 or 160 become 144.
        if (turnOff < 144 || turnOff > 159)
            turnOff = 144;
        this.turnOff = turnOff;
    }

    /**
     * Returns the maximum temperature setting (column max_temperature), possibly 0.
     */
    public int getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public long getLastSeen() {
        return lastSeen;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass comparison means a subclass instance never equals a plain Device.
        if (o == null || getClass() != o.getClass()) return false;

        Device device = (Device) o;

        if (userId != device.userId) return false;
        if (localId != device.localId) return false;
        if (batteryLevel != device.batteryLevel) return false;
        if (maxBattery != device.maxBattery) return false;
        if (nicotine != device.nicotine) return false;
        if (twist != device.twist) return false;
        if (power != device.power) return false;
        if (configuredResistance != device.configuredResistance) return false;
        if (turnOff != device.turnOff) return false;
        if (maxTemperature != device.maxTemperature) return false;
        if (lastSeen != device.lastSeen) return false;
        if (extId != null ? !extId.equals(device.extId) : device.extId != null)
            return false;
        // These fields and alarm may be null for registered devices; the constructor checks them
        // only for unregistered devices.
        if (firmwareVersion != null ? !firmwareVersion.equals(device.firmwareVersion) : device.firmwareVersion != null) return false;
        if (name != null ? !name.equals(device.name) : device.name != null) return false;
        if (hardwareVersion != null ? !hardwareVersion.equals(device.hardwareVersion) : device.hardwareVersion != null) return false;
        if (address != null ? !address.equals(device.address) : device.address != null) return false;
        return alarm != null ? alarm.equals(device.alarm) : device.alarm == null;

    }

    @Override
    public int hashCode() {
        // Each long is folded into an int by XORing its high 32 bits into its low ones, then
        // combined with the other fields using the usual 31 multiplier, in the same field set as
        // equals.
        int result = (int) (userId ^ (userId >>> 32));
        result = 31 * result + (int) (localId ^ (localId >>> 32));
        result = 31 * result + (extId != null ? extId.hashCode() : 0);
        result = 31 * result + (firmwareVersion != null ? firmwareVersion.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (hardwareVersion != null ? hardwareVersion.hashCode() : 0);
        result = 31 * result + (address != null ? address.hashCode() : 0);
        result = 31 * result + batteryLevel;
        result = 31 * result + maxBattery;
        result = 31 * result + nicotine;
        result = 31 * result + twist;
        result = 31 * result + power;
        result = 31 * result + (alarm != null ? alarm.hashCode() : 0);
        result = 31 * result + configuredResistance;
        result = 31 * result + turnOff;
        result = 31 * result + maxTemperature;
        result = 31 * result + (int) (lastSeen ^ (lastSeen >>> 32));
        return result;
    }

}
