package com.obdarix.app.home;

import android.view.View;

import com.google.gson.JsonObject;

/***
 * Holder for the event "sponsor add goal".
 */
public class SponsorGoalCard extends ButtonEventViewHolder {

    public static final String TAG = SponsorGoalCard.class.getSimpleName();

    public SponsorGoalCard(View itemView, EventAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bind(JsonObject data) {
        super.bind(data);
        GoalSetData d = getGson().fromJson(data, GoalSetData.class);
        // The button is only active when the goal is set.
        getButton().setEnabled(d.goalSet);
        if (d.goalSet) {
            // Without a goal the listener is cleared too, so clicks on a reused holder do nothing.
            getButton().setOnClickListener(new AddGoalClickListener(this));
        } else {
            getButton().setOnClickListener(null);
        }
        // The button is hidden whenever the adapter shows its header, regardless of goal_set.
        // Setting it on each bind keeps reused holders current.
        getButton().setVisibility(getAdapter().isHeaderVisible() ? View.GONE : View.VISIBLE);
    }
}
