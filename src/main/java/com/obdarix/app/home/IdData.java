/*
 * Gson binding for an event's "id", zero when absent.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class IdData {

    @SerializedName("id")
    long id;
}
