/*
 * Shows a loading layout while PreloadTask runs, then, once onDataPreloaded is called, starts one
 * screen and finishes itself so back does not return here. Without a signed-in user it opens
 * sign-in; otherwise it walks the setup steps in order (country on the stored profile, then the
 * "profile", "knowsCig" and "hasObdarix" flags in the "Obdarix" preferences) and opens the first
 * step not yet done, or the main drawer once all are.
 */
package com.obdarix.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.obdarix.app.device.AddObdarixSignUpActivity;
import com.obdarix.app.login.LoginActivity;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.CountryActivity;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfileActivity;
import com.obdarix.app.tutorial.TutorialSignUpActivity;

/**
 * The launcher: preloads the database and preferences, then opens the first screen the user needs,
 * by the same checks as the sign-in and country screens.
 */
public class ConnectActivity extends BaseActivity {

    public static final String TAG = ConnectActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.connect_activity);
        new PreloadTask(this).execute();
    }

    /**
     * Each preference flag defaults to false, so a user with a country but no flags set lands on
     * the smoker profile screen, the first unmet step.
     */
    void onDataPreloaded() {
        Class<?> next;
        long userId = SessionManager.getUserId();
        if (!SessionManager.hasUser()) {
            next = LoginActivity.class;
        } else {
            SharedPreferences prefs = getSharedPreferences("Obdarix", MODE_PRIVATE);
            Identity identity = new ProfileStore(this).getUserProfile(userId);
            if (identity == null || TextUtils.isEmpty(identity.getCountry())) {
                next = CountryActivity.class;
            } else if (!prefs.getBoolean("profile", false)) {
                next = SmokerProfileActivity.class;
            } else if (!prefs.getBoolean("knowsCig", false)) {
                next = TutorialSignUpActivity.class;
            } else if (!prefs.getBoolean("hasObdarix", false)) {
                next = AddObdarixSignUpActivity.class;
            } else {
                next = DrawerActivity.class;
            }
        }
        startActivity(new Intent(this, next));
        // finish() removes this screen from the back stack, so pressing back from the next screen
        // leaves the app instead of rerunning the checks.
        finish();
    }
}
