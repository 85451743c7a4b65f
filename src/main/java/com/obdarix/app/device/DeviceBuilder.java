/*
 * Collects the fields of a Device through chained with-methods and passes them all to the Device
 * constructor in build. The MAC identifier and user id are required up front. The id is either
 * given or, in the two-argument constructor, set to -1. Unset fields keep Java defaults (0 or
 * null), except maxBattery, powerSaving and maxTemperature, which start at 4200, 0x90 and 200.
 * withPowerSaving is the only setter that checks its input.
 */
package com.obdarix.app.device;

public class DeviceBuilder {
    private long id;
    private Long extId;
    private long userId;
    private String firmware;
    private String name;
    private String hardware;
    private String mac;
    private int battery;
    private int nicotine;
    private int twist;
    private int power;
    private Alarm alarm;
    private int impedance;
    private long updatedAt;

    private int maxBattery = 4200;
    private int powerSaving = 0x90;
    private int maxTemperature = 200;

    public DeviceBuilder(long id, String identifier, long userId) {
        this.id = id;
        this.mac = identifier;
        this.userId = userId;
    }

    public DeviceBuilder(String identifier, long userId) {
        this(-1, identifier, userId);
    }

    public DeviceBuilder withFirmware(String firmware){
        this.firmware = firmware;
        return this;
    }

    public DeviceBuilder withExtId(Long extId){
        this.extId = extId;
        return this;
    }

    public DeviceBuilder withName(String name){
        this.name = name;
        return this;
    }

    public DeviceBuilder withHardware(String hardware){
        this.hardware = hardware;
        return this;
    }

    public DeviceBuilder withBattery(int battery){
        this.battery = battery;
        return this;
    }

    public DeviceBuilder withMaxBattery(int maxBattery){
        this.maxBattery = maxBattery;
        return this;
    }

    public DeviceBuilder withNicotine(int nicotine){
        this.nicotine = nicotine;
        return this;
    }

    public DeviceBuilder withTwist(int twist){
        this.twist = twist;
        return this;
    }

    public DeviceBuilder withPower(int volts){
        this.power = volts;
        return this;
    }

    public DeviceBuilder withAlarm(Alarm alarm){
        this.alarm = alarm;
        return this;
    }

    public DeviceBuilder withImpedance(int impedance) {
        this.impedance = impedance;
        return this;
    }

    public DeviceBuilder withPowerSaving(int value) {
        // Values outside 0x90–0x9F fall back to 0x90. For example, 0x95 is kept, while 0xA0 or 0
        // becomes 0x90.
        if (value < 0x90 || value > 0x9F) {
            this.powerSaving = 0x90;
        } else {
            this.powerSaving = value;
        }
        return this;
    }

    public DeviceBuilder withMaxTemperature(int value) {
        this.maxTemperature = value;
        return this;
    }

    public DeviceBuilder withUpdatedAt(long updatedAt){
        this.updatedAt = updatedAt;
        return this;
    }

    public Device build(){
        // Argument order follows the Device constructor, which takes userId before id and mac
        // after hardware.
        return new Device(userId, id, extId, firmware, name, hardware, mac, battery, maxBattery, nicotine, twist, power, alarm, impedance, powerSaving, maxTemperature, updatedAt);
    }
}
