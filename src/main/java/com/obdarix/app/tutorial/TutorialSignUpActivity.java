/*
 * Sign-up variant of the tutorial that starts with the e-cig question. The answer is saved for the
 * session; no leads into the tutorial pager, yes skips to device setup. Closing marks the tutorial
 * as known in preferences and moves on to AddObdarixSignUpActivity.
 */
package com.obdarix.app.tutorial;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obdarix.app.R;
import com.obdarix.app.device.AddObdarixSignUpActivity;
import com.obdarix.app.profile.SmokerProfileUpdateRequest;

public class TutorialSignUpActivity extends TutorialActivity {
    @Override
    protected Fragment createFirstFragment() {
        return new TutorialHadEcigFragment();
    }

    public void onAnswered(boolean yes) {
        // Saved before branching, so both answers are recorded.
        saveSmokerAnswer(yes);
        // A no shows the tutorial pager with slide animations; the back stack entry lets back
        // return to the question.
        if (!yes) {
            getFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.animator.slide_left_in, R.animator.slide_left_out,
                            R.animator.slide_right_in, R.animator.slide_right_out)
                    .replace(R.id.container, new TutorialFragment(), "tutPager")
                    .addToBackStack(null)
                    .commit();
        } else {
            closeTutorial();
        }
    }

    private void saveSmokerAnswer(boolean yes) {
        // The answer is saved against this activity's session start value.
        SmokerProfileUpdateRequest.saveHadECigs(getSessionStart(), yes);
    }

    @Override
    public void closeTutorial() {
        // Writes knowsCig = true to the private "Obdarix" preferences asynchronously via apply.
        final SharedPreferences prefs = getSharedPreferences("Obdarix", MODE_PRIVATE);
        final SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("knowsCig", true);
        prefsEditor.apply();

        // Opens device sign-up, then finishes this activity so back does not return to the
        // tutorial.
        startActivity(new Intent(this, AddObdarixSignUpActivity.class));
        finish();
        // Must come right after finish or startActivity to replace the default transition with the
        // push-left animation.
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
