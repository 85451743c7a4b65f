package com.obdarix.app;

import android.app.Fragment;
import android.os.Bundle;

/**
 * The base fragment logs its lifecycle and reports a screen view when a subclass names its screen.
 */
public abstract class TrackedFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The log line is written before super.onCreate, so it appears even if the framework call
        // throws.
        com.b.a.a_2.e().c.a(
                "onCreate " + getClass().getCanonicalName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The default name is null, so nothing is sent unless a subclass overrides getScreenName.
        if (getScreenName() != null) {
            com.google.android.gms.analytics.o tracker = ObdarixApp.getInstance().getTracker();
            tracker.a(getScreenName());
            tracker.a(new com.google.android.gms.analytics.l().a());
        }
    }

    protected String getScreenName() {
        return null;
    }

    @Override
    public void onResume() {
        com.b.a.a_2.e().c.a(
                "onResume " + getClass().getCanonicalName());
        super.onResume();
    }

    @Override
    public void onPause() {
        com.b.a.a_2.e().c.a(
                "onPause " + getClass().getCanonicalName());
        super.onPause();
    }

    /**
     * Sends a "ui_action"/"button_press" event with actionName as its third field.
     */
    public void trackAction(String actionName) {
        ObdarixApp.getInstance().getTracker().a(new com.google.android.gms.analytics.i()
            .a("ui_action")
            .b("button_press")
            .c(actionName)
            .a());
    }
}
