/*
 * Gson binding for the nicotine value, 0 when absent.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class NicotineData {
    @SerializedName("nicotine")
    int nicotine;

}
