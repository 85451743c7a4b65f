package com.obdarix.app.preferences;

import com.google.gson.annotations.SerializedName;

/** A service the user can link to the account; its link page is opened to link it. */
public class LinkedApp {

    @SerializedName("name")
    private String name;

    @SerializedName("logo")
    private String logoUrl;

    @SerializedName("link")
    private String linkUrl;

    @SerializedName("linked")
    private boolean linked;

    public String getName() {
        return name;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public boolean isLinked() {
        return linked;
    }
}
