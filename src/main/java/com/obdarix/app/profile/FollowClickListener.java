/*
 * Click handler for the team header button that forwards to TeamProfileFragment.follow.
 */
package com.obdarix.app.profile;

import android.view.View;

class FollowClickListener implements View.OnClickListener {

    final TeamProfileFragment fragment;

    FollowClickListener(TeamProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.follow();
    }
}
