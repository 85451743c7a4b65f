package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

/**
 * Response object for cigarette limit data.
 *
 * @see LimitEventViewHolder
 */
class CigaretteLimitResponse {

    /**
     * Defaults to 0 when "rcigs" is missing from the event.
     */
    @SerializedName("rcigs")
    int remainingCigs;

}
