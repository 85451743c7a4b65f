/*
 * Opens the profile behind a follower card's second picture. Another member's id gets their team
 * profile. An id equal to getUserId() gets the drawer's own profile page. Each click is tracked.
 */
package com.obdarix.app.home;

import android.view.View;

import com.obdarix.app.profile.TeamProfileActivity;

class FollowedProfileClickListener implements View.OnClickListener {
    final FollowerCard owner;

    FollowedProfileClickListener(FollowerCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.followedId != owner.getUserId()) {
            TeamProfileActivity.start(owner.getAdapter().getActivity(), owner.followedId);
        } else {
            owner.openProfileDrawer();
        }
        owner.trackAction("action_newFollower_profil");
    }
}
