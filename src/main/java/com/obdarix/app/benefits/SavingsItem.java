/*
 * Gson-mapped savings row; date is a raw string and percent a float the adapter truncates.
 */
package com.obdarix.app.benefits;

import com.google.gson.annotations.SerializedName;

public class SavingsItem {
    @SerializedName("title")
    public String title;
    @SerializedName("date")
    public String date;
    @SerializedName("percent")
    public float percent;
}
