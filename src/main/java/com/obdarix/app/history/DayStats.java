package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;
import com.obdarix.app.util.DateUtils2;

/**
 * Raw Comparable: compareTo throws ClassCastException for anything but a DayStats. Days are
 * ordered by date.
 */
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

    /**
     * Parsed lazily from the string fields. Marked transient so Gson neither writes nor reads
     * them.
     */
    private transient g.a.a.c_2 firstDateTime;
    private transient g.a.a.c_2 lastDateTime;
    private transient g.a.a.u date;

    @Override
    public int compareTo(Object o)
    {
        return compareDates((DayStats) o);
    }

    public int compareDates(DayStats o)
    {
        return getDate().a(o.getDate());
    }

    /**
     * Parsed once and cached. Strings of 10 or more characters go through DateUtils2.parseDate.
     */
    public g.a.a.u getDate()
    {
        if (date == null)
        {
            // short values are a number applied to the current date instead of a full date
            if (dateDay.length() < 10)
            {
                // Throws NumberFormatException if a short value is not numeric.
                int moment = Integer.valueOf(dateDay);
                date = new g.a.a.u().h(moment);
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

    public g.a.a.c_2 getFirst() {
        // A missing time gives null, which the adapter shows as "-".
        if (firstTime == null) return null;
        if (firstDateTime == null)
            firstDateTime = DateUtils2.isoDateTimeFormat.d().e(firstTime);
        return firstDateTime;
    }

    public g.a.a.c_2 getLast() {
        if (lastTime == null) return null;
        if (lastDateTime == null)
            lastDateTime = DateUtils2.isoDateTimeFormat.d().e(lastTime);
        return lastDateTime;
    }

    public int[] getPuffs() {
        return puffs;
    }
}
