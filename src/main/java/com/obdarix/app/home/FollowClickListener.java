/*
 * Handles the follow button on a follower card. With network it queues a follow request for the
 * card's target id. Without network it shows the activity's network error. The action is tracked
 * either way.
 */
package com.obdarix.app.home;

import android.view.View;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.AddFollowingRequest;

class FollowClickListener implements View.OnClickListener {
    final FollowerCard owner;

    FollowClickListener(FollowerCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (NetworkUtils.isNetworkAvailable(owner.itemView.getContext())) {
            ObdarixApp.getInstance().getJobManager().addJob(new AddFollowingRequest(owner.targetId));
            v.setEnabled(false);
            // Storing is_follow means the next bind reads it as true and keeps the button
            // disabled.
            owner.getAdapter().getEventAt(owner.getPosition()).getData().addProperty("is_follow", true);
        } else {
            ((BaseActivity) owner.itemView.getContext()).showNetworkError();
        }
        owner.trackAction("action_newFollower_add");
    }
}
