/*
 * Gson-mapped vitals row; the adapter shows title and subtitle as text and truncates percent.
 */
package com.obdarix.app.benefits;

import com.google.gson.annotations.SerializedName;

public class VitalsItem {
    @SerializedName("title")
    public String title;
    @SerializedName("subtitle")
    public String subtitle;
    @SerializedName("percent")
    public float percent;
}
