/*
 * Gson model of the programs section, holding the current program entry and the full list of
 * program entries.
 */
package com.obdarix.app.goals;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramsResponse {

    @SerializedName("current")
    public ProgramEntry current;

    @SerializedName("list")
    public List<ProgramEntry> list;

}
