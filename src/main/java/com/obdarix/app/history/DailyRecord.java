package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.util.DateUtils2;

/**
 * Ordered by date. As a raw Comparable, compareTo casts its argument, so comparing with any other
 * type throws ClassCastException.
 */
public class DailyRecord implements Comparable {

    /** Date and time of record. */
    @SerializedName("date")
    private String date;
    /**
     * Being transient keeps it out of Gson; it is parsed lazily from date on first use.
     */
    private transient org.joda.time.LocalDate localDate;

    /** Number of puffs on this day. */
    @SerializedName("puffs")
    private int puffs;

    /** Quantity of nicotine. */
    @SerializedName("nicotine")
    private float nicotine;

    /** Traditional cigarettes smoked that day, or equivalent measurement of puffs. */
    @SerializedName("rcigs")
    private int rcigs;

    /** User's target puff count, or null if not set. */
    @SerializedName("puffs_limit")
    private Integer puffsLimit;

    /** User's target nicotine consumption level, or null if not set. */
    @SerializedName("nicotine_limit")
    private Float nicotineLimit;

    /** User's target cigarette consumption level, or null if not set. */
    @SerializedName("rcigs_limit")
    private Integer rcigsLimit;

    /** Steps taken that day. */
    @SerializedName("steps")
    private int steps;

    /** Calories burned that day. */
    @SerializedName("calories")
    private int calories;

    /** User's weight. */
    @SerializedName("weight")
    private float weight;

    /** E-cigarette consumption. */
    @SerializedName("ecigs")
    private float ecigs;

    /** Duration of puffs that day. */
    @SerializedName("duration")
    private float duration;

    @Override
    public int compareTo(Object another) {
        // A null argument passes the cast but throws NullPointerException in compareDate.
        return compareDate((DailyRecord) another);
    }

    /** Compares our date with the other so we can get a timeline. */
    public int compareDate(DailyRecord other) {
        return getLocalDate().compareTo(other.getLocalDate());
    }

    public org.joda.time.LocalDate getLocalDate() {
        if (localDate == null) {
            // Parsed once and cached; if parseDate returns null, parsing is repeated on every
            // call.
            localDate = DateUtils2.parseDate(date);
        }
        return localDate;
    }

    // Getters

    public int getPuffs() {
        return puffs;
    }

    public float getNicotine() {
        return nicotine;
    }

    public int getRcigs() {
        return rcigs;
    }

    /**
     * Limits are boxed so an absent value stays null, unlike the primitive fields, which become 0.
     */
    public Integer getPuffsLimit() {
        return puffsLimit;
    }

    public Float getNicotineLimit() {
        return nicotineLimit;
    }

    public Integer getRcigsLimit() {
        return rcigsLimit;
    }

    public int getSteps() {
        return steps;
    }

    public int getCalories() {
        return calories;
    }

    public float getWeight() {
        return weight;
    }

    public float getEcigs() {
        return ecigs;
    }

    public float getDuration() {
        return duration;
    }

}
