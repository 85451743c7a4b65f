/*
 * Base for profile editing screens that put an accept action in the options bar. onCreate turns
 * the menu on, the accept item goes to the subclass's onAccept, and any other item falls through
 * to the superclass. Subclasses read the profile being edited from the hosting activity, which
 * must implement SmokerProfileHost.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public abstract class BaseAcceptFragment extends TrackedFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.accept, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_accept) {
            onAccept();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    protected abstract void onAccept();

    /**
     * Casts the attached activity, so it throws ClassCastException if the host does not implement
     * SmokerProfileHost.
     */
    protected SmokerProfile getSmokerProfile() {
        SmokerProfileHost host = (SmokerProfileHost) getActivity();
        return host.getProfile();
    }

    protected boolean isStillSmoking() {
        return getSmokerProfile().isStillSmoking();
    }

}
