package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

/**
 * Gson body for a goal. Puffs and nicotine are nullable, so either can be left unset.
 */
public class GoalPayload {

    @SerializedName("id")
    public long goalId;

    @SerializedName("puffs")
    public Float puffs;

    @SerializedName("nicotine")
    public Float nicotine;
}
