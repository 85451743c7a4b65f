/*
 * Click handler for the team header Unsponsor button that forwards to
 * TeamProfileFragment.unsponsor, which queues a RemoveSponsorTask.
 */
package com.obdarix.app.profile;

import android.view.View;

class UnsponsorClickListener implements View.OnClickListener {

    final TeamProfileFragment fragment;

    UnsponsorClickListener(TeamProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.unsponsor();
    }
}
