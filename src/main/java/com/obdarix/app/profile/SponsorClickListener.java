/*
 * Click handler for the team header sponsor button that forwards to TeamProfileFragment.sponsor,
 * which queues an AddSponsorRequest.
 */
package com.obdarix.app.profile;

import android.view.View;

class SponsorClickListener implements View.OnClickListener {

    final TeamProfileFragment fragment;

    SponsorClickListener(TeamProfileFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.sponsor();
    }
}
