package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model for a goal reply. endTime is kept as the raw string.
 */
public class GoalResponse {

    @SerializedName("id")
    public long goalId;

    @SerializedName("end_time")
    public String endTime;

    @SerializedName("rcigs")
    public int reducedCigs;
}
