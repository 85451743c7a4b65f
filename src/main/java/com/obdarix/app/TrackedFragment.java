/*
 * Base fragment that writes each onCreate, onResume and onPause, with the class name, to the
 * Crashlytics log. It also sends an analytics screen view on start when a subclass names the
 * screen, and offers trackAction for button events.
 */
package com.obdarix.app;

import android.app.Fragment;
import android.os.Bundle;

public abstract class TrackedFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logged before the super call, so the entry is written even if the superclass call
        // throws. getCanonicalName returns null for anonymous classes, which logs "onCreate null".
        com.crashlytics.android.Crashlytics.getInstance().core.log(
                "onCreate " + getClass().getCanonicalName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getScreenName() != null) {
            com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
            tracker.setScreenName(getScreenName());
            tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
        }
    }

    /**
     * Returns null, so no screen view is sent unless a subclass overrides this with a name.
     */
    protected String getScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        com.crashlytics.android.Crashlytics.getInstance().core.log(
                "onResume " + getClass().getCanonicalName());
        super.onResume();
    }

    @Override
    public void onPause() {
        com.crashlytics.android.Crashlytics.getInstance().core.log(
                "onPause " + getClass().getCanonicalName());
        super.onPause();
    }

    /**
     * Sends an analytics event with category ui_action, action button_press, and the given name as
     * its label.
     */
    public void trackAction(String actionName) {
        ObdarixApp.getInstance().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
            .setCategory("ui_action")
            .setAction("button_press")
            .setLabel(actionName)
            .build());
    }
}
