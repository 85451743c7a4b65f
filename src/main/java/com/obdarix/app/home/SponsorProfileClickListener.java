/*
 * Opens the profile behind a sponsor card's first picture. Another member's id gets their team
 * profile. An id equal to getUserId() gets the drawer's own profile page. Each click is tracked.
 */
package com.obdarix.app.home;

import android.view.View;

import com.obdarix.app.profile.TeamProfileActivity;

class SponsorProfileClickListener implements View.OnClickListener {
    final SponsorCard owner;

    SponsorProfileClickListener(SponsorCard owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.sponsorId != owner.getUserId()) {
            TeamProfileActivity.start(owner.getAdapter().getActivity(), owner.sponsorId);
        } else {
            owner.openProfileDrawer();
        }
        owner.trackAction("action_newSponsor_profil");
    }
}
