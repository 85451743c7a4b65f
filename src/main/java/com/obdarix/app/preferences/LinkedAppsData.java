/*
 * Gson model of the linked-apps response: the apps under key "apps" and their per-category lists
 * under "categories", each left null when its key is absent.
 */
package com.obdarix.app.preferences;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinkedAppsData {

    @SerializedName("apps")
    private List<LinkedApp> apps;

    @SerializedName("categories")
    private LinkedAppsCategories categories;

    public List<LinkedApp> getApps() {
        return apps;
    }

    public LinkedAppsCategories getCategories() {
        return categories;
    }
}
