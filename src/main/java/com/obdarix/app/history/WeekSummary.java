/*
 * Gson model of one week: the average puffs and nicotine shown in the fragment header, and the
 * list of DayStats that WeekAdapter turns into rows.
 */
package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeekSummary {

    @SerializedName("average_puffs")
    private float averagePuffs;

    @SerializedName("average_nicotine")
    private float averageNicotine;

    @SerializedName("data")
    private List<DayStats> days;

    public float getAveragePuffs()
    {
        return averagePuffs;
    }

    public float getAverageNicotine()
    {
        return averageNicotine;
    }

    public List<DayStats> getDays() {
        return days;
    }
}
