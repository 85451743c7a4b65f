package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response object for data graph requests.
 */
class DataGraphResponse {

    /**
     * Gson leaves this list null when the response has no "data_graph" key.
     */
    @SerializedName("data_graph")
    List<DailyPuffs> dataGraph;

}
