/*
 * Team benefit row built on ItemCard: a click on the card opens DrawerActivity on the benefits
 * item, and a click on one of its items opens that member's team profile; both send the same
 * analytics action.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.profile.TeamProfileActivity;

/**
 * View layout for team benefits.
 *
 * e.g. when another user regained a % of his health
 */
public class HealthPercentEventViewHolder extends ItemCard {

    public HealthPercentEventViewHolder(View view, EventAdapter adapter) {
        super(view, adapter);
    }

    @Override
    protected void onActivityClick(DrawerActivity activity) {
        Activity hostActivity = getAdapter().getActivity();
        Intent intent = new Intent(hostActivity, DrawerActivity.class);
        intent.putExtra("Drawer.drawerItem", "Drawer.benefits");
        // CLEAR_TOP closes any activities above an existing DrawerActivity in the task rather than
        // stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        hostActivity.startActivity(intent);

        trackAction(getAnalyticsAction());
    }

    @Override
    protected void onActivityItemClick(DrawerActivity activity, long itemId) {
        TeamProfileActivity.start(getAdapter().getActivity(), itemId);
        trackAction(getAnalyticsAction());
    }

    /**
     * Protected so a subclass can change the label sent by both clicks.
     */
    protected String getAnalyticsAction() {
        return "action_healthPercent_profil";
    }

}
