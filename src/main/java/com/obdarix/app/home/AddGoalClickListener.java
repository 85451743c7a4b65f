/*
 * Handles the button on a sponsor goal card: it opens DrawerActivity on the goals drawer item,
 * using CLEAR_TOP so an existing DrawerActivity in the task is reused and activities above it
 * close, then tracks the add-goal action.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdarix.app.DrawerActivity;

class AddGoalClickListener implements View.OnClickListener {
    final SponsorGoalCard owner;

    AddGoalClickListener(SponsorGoalCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Activity activity = owner.getAdapter().getActivity();
        Intent intent = new Intent(activity, DrawerActivity.class);
        intent.putExtra("Drawer.drawerItem", "Drawer.goals");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        owner.trackAction("action_newOnObdarix_addGoal");
    }
}
