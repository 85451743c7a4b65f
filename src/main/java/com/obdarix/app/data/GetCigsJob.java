package com.obdarix.app.data;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the shape of the user's real-cigarette counts as ObdarixService.getRCigs returns them.
 */
public class GetCigsJob {

    /**
     * One day's count as the server sends it.
     */
    public static class RCig {
        @SerializedName("date")
        public String date;

        @SerializedName("nb")
        public int nb;
    }
}
