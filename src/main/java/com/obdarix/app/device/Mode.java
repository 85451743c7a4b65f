/*
 * Gson-mapped mode with a name, power, temperature and puff alarm. The alarm is stored as a puff
 * count plus an alarmType flag that is the inverse of enabled. Equality and hash use every field
 * except id.
 */
package com.obdarix.app.device;

import com.google.gson.annotations.SerializedName;

public class Mode {
    private long id;
    @SerializedName("name")
    private String name = "";
    @SerializedName("power")
    private int power;
    @SerializedName("temperature")
    private int temperature;
    @SerializedName("alarm_puffs")
    private int alarmPuffs;
    /**
     * True means the alarm is off; an enabled alarm is kept as false.
     */
    @SerializedName("alarm_type")
    private boolean alarmType;

    public Mode() {}

    public Mode(String name, int power, int temperature, Alarm alarm) {
        this.name = name;
        this.power = power;
        this.temperature = temperature;
        this.alarmPuffs = alarm.getValue();
        // For example, an enabled alarm of 30 puffs becomes alarmPuffs 30 and alarmType false, and
        // getAlarm inverts the flag back.
        this.alarmType = !alarm.isEnabled();
    }

    public Mode(long id, String name, int power, int temperature, Alarm alarm) {
        this(name, power, temperature, alarm);
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getPower() {
        return power;
    }

    public int getTemperature() {
        return temperature;
    }

    public Alarm getAlarm() {
        return new Alarm(alarmPuffs, !alarmType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Mode mode = (Mode) o;

        // id is left out, so a stored mode and an unsaved copy with the same settings compare
        // equal.
        return power == mode.power &&
                temperature == mode.temperature &&
                alarmPuffs == mode.alarmPuffs &&
                alarmType == mode.alarmType &&
                name.equals(mode.name);
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals with a factor of 31, so equal modes hash alike.
        int hash = name.hashCode();
        hash = 31 * hash + power;
        hash = 31 * hash + temperature;
        hash = 31 * hash + alarmPuffs;
        hash = 31 * hash + (alarmType ? 1 : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "Mode{" +
                "mId='" + this.id + '\'' +
                ", mName='" + name + '\'' +
                ", mPower=" + power +
                ", mTemperature=" + temperature +
                ", mAlarmLimit=" + alarmPuffs +
                ", mAlarmType=" + alarmType +
                '}';
    }
}
