/*
 * Gson wrapper for the "modes" array of a modes reply.
 */
package com.obdarix.app.device;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModesResponse {
    @SerializedName("modes")
    public List<Mode> modes;
}
