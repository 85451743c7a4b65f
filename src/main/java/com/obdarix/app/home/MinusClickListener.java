/*
 * Lowers the holder's count but never below zero, then reschedules the delayed commit; this
 * happens even when the count is already zero.
 */
package com.obdarix.app.home;

import android.view.View;

class MinusClickListener implements View.OnClickListener {
    final CigsCounterHolder owner;

    MinusClickListener(CigsCounterHolder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.cigCount > 0) {
            owner.cigCount--;
        }
        owner.scheduleCommit();
    }
}
