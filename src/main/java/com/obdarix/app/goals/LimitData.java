/*
 * Gson model of a limit reply; puffs and nicotine stay null when the key is absent.
 */
package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

public class LimitData {

    @SerializedName("id")
    public long id;

    @SerializedName("puffs")
    public Float numPuffs;

    @SerializedName("nicotine")
    public Float nicotine;
}
