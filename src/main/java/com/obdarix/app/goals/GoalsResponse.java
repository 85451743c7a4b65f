/*
 * Gson model of the server's goals reply, holding its limits and programs sections.
 */
package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

public class GoalsResponse {

    @SerializedName("limits")
    public LimitsResponse limits;
    @SerializedName("programs")
    public ProgramsResponse programs;

}
