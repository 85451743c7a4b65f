/*
 * Gson binding for a limit operation's text and type.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class LimitTextData {

    @SerializedName("text")
    String text;

    @SerializedName("type")
    String type;
}
