/*
 * Click handler for the gray button of a ChangeClearo card. It starts DevicesActivity from the
 * adapter's activity, reached through the owning view holder, and tracks the action.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.obdarix.app.device.DevicesActivity;

/**
 * The gray button of a ChangeClearo card opens the devices screen.
 */
class GrayButtonClickListener implements View.OnClickListener {

    final GrayButtonEventViewHolder owner;

    GrayButtonClickListener(GrayButtonEventViewHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        Activity activity = owner.getAdapter().getActivity();
        activity.startActivity(new Intent(activity, DevicesActivity.class));
        owner.trackAction("action_changeClearo_device");
    }
}
