/*
 * Gson binding for the optional "date" string of a counter event.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class DateData {

    @SerializedName("date")
    String date;
}
