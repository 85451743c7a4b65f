package com.obdarix.app.preferences;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/** For each data category, the names of the linked apps that give it, in the user's order. */
public class LinkedAppsCategories {

    @SerializedName("steps")
    private List<String> stepsApps;

    @SerializedName("weight")
    private List<String> weightApps;

    @SerializedName("calories")
    private List<String> caloriesApps;

    public List<String> getStepsApps() {
        return stepsApps;
    }

    public List<String> getWeightApps() {
        return weightApps;
    }

    public List<String> getCaloriesApps() {
        return caloriesApps;
    }
}
