/*
 * One day's statistics as parsed by Gson: the date, nicotine, puff count, first and last times and
 * a puff array. The transient fields hold lazily parsed Joda values, so each string is parsed at
 * most once and the parsed values are never written back to JSON. Ordering compares dates only,
 * and WeekTask's reverse sort relies on this to put the newest day first.
 */
package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.util.DateUtils2;

public class DayStats implements Comparable
{
    @SerializedName("date_day")
    private String dateDay;

    @SerializedName("nicotine")
    private float nicotine;

    @SerializedName("nb_puffs")
    private int nbPuffs;

    @SerializedName("first")
    private String firstTime;

    @SerializedName("last")
    private String lastTime;

    @SerializedName("puffs")
    private int[] puffs;

    private transient org.joda.time.DateTime firstDateTime;
    private transient org.joda.time.DateTime lastDateTime;
    private transient org.joda.time.LocalDate date;

    @Override
    public int compareTo(Object o)
    {
        return compareDates((DayStats) o);
    }

    public int compareDates(DayStats o)
    {
        return getDate().compareTo(o.getDate());
    }

    public org.joda.time.LocalDate getDate()
    {
        if (date == null)
        {
            // short values are a number applied to the current date instead of a full date
            if (dateDay.length() < 10)
            {
                // Example: "3" becomes Wednesday of the current week, because Joda numbers the
                // days from Monday as 1. Values outside 1 to 7 make withDayOfWeek throw, and
                // non-numeric text makes Integer.valueOf throw.
                int moment = Integer.valueOf(dateDay);
                date = new org.joda.time.LocalDate().withDayOfWeek(moment);
            }
            else {
                date = DateUtils2.parseDate(dateDay);
            }
        }
        return date;
    }

    public float getNicotine() {
        return nicotine;
    }

    public int getNbPuffs() {
        return nbPuffs;
    }

    public org.joda.time.DateTime getFirst() {
        // A missing time stays null instead of being parsed, and the parsed value keeps the offset
        // written in the string.
        if (firstTime == null) return null;
        if (firstDateTime == null)
            firstDateTime = DateUtils2.isoDateTimeFormat.withOffsetParsed().parseDateTime(firstTime);
        return firstDateTime;
    }

    public org.joda.time.DateTime getLast() {
        if (lastTime == null) return null;
        if (lastDateTime == null)
            lastDateTime = DateUtils2.isoDateTimeFormat.withOffsetParsed().parseDateTime(lastTime);
        return lastDateTime;
    }

    public int[] getPuffs() {
        return puffs;
    }
}
