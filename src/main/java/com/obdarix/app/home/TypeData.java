/*
 * Gson binding for an event's "type", null when absent.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class TypeData {
    @SerializedName("type")
    String type;
}
