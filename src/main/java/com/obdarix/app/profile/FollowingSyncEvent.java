/*
 * Success-or-error outcome posted when the following sync job ends.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.Outcome;

class FollowingSyncEvent extends Outcome {
    FollowingSyncEvent(boolean success, String errorMessage) {
        super(success, errorMessage);
    }
}
