/*
 * Handles the poke button on a sponsor card. With network it queues a poke request for the card's
 * sponsorTarget. Without network it shows the activity's network error. The action is tracked
 * either way.
 */
package com.obdarix.app.home;

import android.view.View;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.PokeRequest;

class PokeClickListener implements View.OnClickListener {
    final SponsorCard owner;

    PokeClickListener(SponsorCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(owner.itemView.getContext())) {
            ObdarixApp.getInstance().getJobManager().addJob(new PokeRequest(owner.sponsorTarget));
            v.setEnabled(false);
            // Storing poked means the next bind reads it as true and keeps the button disabled.
            owner.getAdapter().getEventAt(owner.getPosition()).getData().addProperty("poked", true);
        } else {
            ((BaseActivity) owner.itemView.getContext()).showNetworkError();
        }
        owner.trackAction("action_newSponsor_poke");
    }
}
