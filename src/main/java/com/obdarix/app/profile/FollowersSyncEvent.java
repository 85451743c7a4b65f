/*
 * Success-or-error outcome posted when the followers sync job ends.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.Outcome;

class FollowersSyncEvent extends Outcome {
    FollowersSyncEvent(boolean success, String errorMessage) {
        super(success, errorMessage);
    }
}
