/*
 * Raises the holder's count with no upper bound and reschedules the delayed commit, which restarts
 * its three-second wait.
 */
package com.obdarix.app.home;

import android.view.View;

class PlusClickListener implements View.OnClickListener {
    final CigsCounterHolder owner;

    PlusClickListener(CigsCounterHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.cigCount++;
        owner.scheduleCommit();
    }
}
