/*
 * Gson binding for the goal_set flag, false when absent.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class GoalSetData {

    @SerializedName("goal_set")
    boolean goalSet;
}
