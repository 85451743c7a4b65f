/*
 * Handles the follow button on a sponsor card when the sponsor isn't getUserId(). With network it
 * queues a follow request for sponsorTarget's id. Without network it shows a network error. The
 * action is tracked either way.
 */
package com.obdarix.app.home;

import android.view.View;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.AddFollowingRequest;

class SponsorFollowClickListener implements View.OnClickListener {
    final SponsorCard owner;

    SponsorFollowClickListener(SponsorCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(owner.itemView.getContext())) {
            ObdarixApp.getInstance().getJobManager()
                    .addJob(new AddFollowingRequest(owner.sponsorTarget.getUserId()));
            v.setEnabled(false);
            // Storing is_follow means the next bind reads it as true and keeps the button
            // disabled.
            owner.getAdapter().getEventAt(owner.getPosition()).getData().addProperty("is_follow", true);
        } else {
            ((BaseActivity) owner.itemView.getContext()).showNetworkError();
        }
        owner.trackAction("action_newSponsor_add");
    }
}
