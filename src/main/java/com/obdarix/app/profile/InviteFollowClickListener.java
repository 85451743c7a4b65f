/*
 * Click handler for the team header button that forwards to TeamProfileFragment.inviteFollow,
 * which queues a FollowRequest.
 */
package com.obdarix.app.profile;

import android.view.View;

class InviteFollowClickListener implements View.OnClickListener {

    final TeamProfileFragment fragment;

    InviteFollowClickListener(TeamProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.inviteFollow();
    }
}
