/*
 * Gson-mapped server reply for the benefits screen: the list under "data" becomes VitalsItem rows,
 * the dates stay raw strings, and vitalsRecovery stays 0 when its key is absent.
 */
package com.obdarix.app.benefits;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BenefitsResponse {
    @SerializedName("data")
    public List<VitalsItem> benefits;

    @SerializedName("date_begin_smoke")
    public String beginSmokeDate;

    @SerializedName("date_end_smoke")
    public String endSmokeDate;

    @SerializedName("date_last_craved")
    public String lastCravedDate;

    @SerializedName("date_last_rcig")
    public String lastRcigDate;

    @SerializedName("vitals_recovery")
    public int vitalsRecovery;
}
