/*
 * Gson mapping of one puff record, with the timestamp under the short key "t" and the date kept as
 * the raw string.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

public class PuffRecord {

    @SerializedName("puffs")
    public int puffs;

    @SerializedName("ecigs")
    public float ecigs;

    @SerializedName("nicotine")
    public float nicotine;

    @SerializedName("date")
    public String date;

    @SerializedName("t")
    public long timestamp;

}
