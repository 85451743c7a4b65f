/*
 * Holds one period's summary as Gson parses it from JSON by the SerializedName keys: the average
 * puffs, nicotine and cigarettes, plus the daily records. The getters return the parsed fields
 * unchanged.
 */
package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PeriodSummary {

    @SerializedName("average_puffs")
    private float averagePuffs;

    @SerializedName("average_nicotine")
    private float averageNicotine;

    @SerializedName("average_rcigs")
    private float averageRcigs;

    @SerializedName("data")
    private List<DailyRecord> data;

    // Getters

    public float getAveragePuffs() {
        return averagePuffs;
    }

    public float getAverageNicotine() {
        return averageNicotine;
    }

    public float getAverageRcigs() {
        return averageRcigs;
    }

    public List<DailyRecord> getData() {
        return data;
    }
}
