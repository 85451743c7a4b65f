package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a goal reply. date is kept as the raw string.
 */
public class ProgramEntry {

    @SerializedName("id")
    public long id;

    @SerializedName("end_time")
    public String date;

    @SerializedName("rcigs")
    public int limit;
}
