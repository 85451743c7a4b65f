/*
 * Gson model holding the current limit, which is null when the reply has none.
 */
package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

public class LimitsResponse {

    @SerializedName("current")
    public LimitData current;

}
