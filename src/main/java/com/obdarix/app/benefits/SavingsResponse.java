/*
 * Gson shape of the savings reply; savings is null when absent.
 */
package com.obdarix.app.benefits;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SavingsResponse {
    @SerializedName("savings")
    public List<SavingsItem> savings;
}
