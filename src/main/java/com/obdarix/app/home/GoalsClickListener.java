/*
 * Sends a tap on a type label card to DrawerActivity with the goals drawer item. CLEAR_TOP reuses
 * an existing DrawerActivity in the task and closes the activities above it.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdarix.app.DrawerActivity;

class GoalsClickListener implements View.OnClickListener {
    final TypeLabelCard owner;

    GoalsClickListener(TypeLabelCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Activity activity = owner.getAdapter().getActivity();
        Intent intent = new Intent(activity, DrawerActivity.class);
        intent.putExtra("Drawer.drawerItem", "Drawer.goals");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }
}
