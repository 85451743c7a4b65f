package com.obdarix.app.history;

import com.google.gson.annotations.SerializedName;

/**
 * PeriodSummaries represents the top level periods of records
 * displayed in History.
 */
public class PeriodSummaries {

    /** Summary of the week of records. */
    @SerializedName("week")
    private PeriodSummary week;

    /** Summary of the month of records. */
    @SerializedName("month")
    private PeriodSummary month;

    /** Summary of the year of records. */
    @SerializedName("year")
    private PeriodSummary year;

    // Getters

    public PeriodSummary getWeek() {
        // Each period is null when its key is missing from the JSON, so callers must check before
        // reading it.
        return week;
    }

    public PeriodSummary getMonth() {
        return month;
    }

    public PeriodSummary getYear() {
        return year;
    }
}
