/*
 * Gson binding for type_of_limit, null when absent.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class TypeOfLimitData {
    @SerializedName("type_of_limit")
    String typeOfLimit;
}
