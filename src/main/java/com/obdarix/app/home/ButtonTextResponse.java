package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

/**
 * Response object to get the button text.
 *
 * @see com.obdarix.app.home.ButtonEventViewHolder
 * @see com.obdarix.app.home.BaseCard#formatTemplate(com.google.gson.JsonObject, String)
 */
class ButtonTextResponse {

    /**
     * Null when the event has no "text_button" key.
     */
    @SerializedName("text_button")
    String buttonText;

}
