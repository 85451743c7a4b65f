/*
 * Shows the rating prompt KnowsCigDialog when the user's "knowsCig" count is above zero and the
 * "optOut" flag in the "rta" preferences is unset. Answering that dialog sets the flag, so the
 * prompt does not appear again.
 */
package com.obdarix.app;

import android.app.Activity;
import android.content.Context;

import com.obdarix.app.network.SessionManager;

public class CigDialogLauncher {

    private final Activity activity;

    public CigDialogLauncher(Activity activity) {
        this.activity = activity;
    }

    public void showIfNeeded() {
        if (shouldShow()) {
            new KnowsCigDialog().show(activity.getFragmentManager(), null);
        }
    }

    private boolean shouldShow() {
        boolean optedOut = activity.getSharedPreferences("rta", Context.MODE_PRIVATE).getBoolean("optOut", false);
        return !optedOut && SessionManager.getUserPreferences(activity).getInt("knowsCig", 0) > 0;
    }
}
