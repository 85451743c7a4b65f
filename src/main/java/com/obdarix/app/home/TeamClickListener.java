/*
 * Positive-button handler of the no-sponsor dialog that selects the team item in the host
 * activity, which must be a DrawerActivity for the cast to hold.
 */
package com.obdarix.app.home;

import android.content.DialogInterface;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

class TeamClickListener implements DialogInterface.OnClickListener {
    final NoSponsorDialog owner;

    TeamClickListener(NoSponsorDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((DrawerActivity) owner.getActivity()).selectDrawerItem(R.id.drawer_team);
    }
}
