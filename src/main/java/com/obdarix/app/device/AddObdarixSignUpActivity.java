/*
 * Sign-up variant of the setup flow. It opens with a question fragment instead of the device
 * fragment and stores the answer through SmokerProfileUpdateRequest. A yes slides in
 * AddDeviceFragment on the back stack. Each exit through onSkipRequested opens DrawerActivity
 * instead of just finishing. Aborting setup pops back to the question instead of closing the
 * activity.
 */
package com.obdarix.app.device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.profile.SmokerProfileUpdateRequest;

/**
 * Sign-up flow that asks whether the user has a Obdarix before adding a device.
 */
public class AddObdarixSignUpActivity extends AddObdarixActivity implements ProfileQuestionListener {
    @Override protected Fragment createFragment() {
        return new ProfileQuestionFragment();
    }

    @Override public boolean isAddingFirstDevice() {
        return false;
    }

    @Override public void onHasObdarixAnswered(boolean hasObdarix) {
        SmokerProfileUpdateRequest.saveHasObdarix(getSessionStart(), hasObdarix);
        if (hasObdarix) {
            AddDeviceFragment fragment = new AddDeviceFragment();
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out,
                            R.animator.slide_right_in, R.animator.slide_right_out)
                    .replace(R.id.container, fragment).addToBackStack(null).commit();
        } else {
            onSkipRequested();
        }
    }

    @Override public void onSkipRequested() {
        // Skipping, answering no and finishing setup (writeSettings calls this method) all store
        // hasObdarix true and open DrawerActivity.
        getSharedPreferences("Obdarix", MODE_PRIVATE).edit().putBoolean("hasObdarix", true).apply();
        Intent intent = new Intent(this, DrawerActivity.class);
        startActivity(intent);
        finish();
        // Called after finish so the push-left animation applies to the switch to DrawerActivity.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    @Override public void onSetupAborted() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry. That returns to
        // the question fragment, which was added without the back stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
