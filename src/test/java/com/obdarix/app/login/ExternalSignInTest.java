/*
 * Covers Facebook and Google sign-in results that lead into the external sign-up forms.
 * nextRequest() polls for the next start with a non-negative request code, skipping plain starts.
 * facebookAnswers() taps the Facebook button and returns a token, the granted permissions and a
 * user JSON. signUp() checks that the expected form opens prefilled with the password hidden,
 * submits it and returns the screen opened next. The Google test first registers the account on
 * the server and on the device.
 */
package com.obdarix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.profile.SmokerProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExternalSignInTest {
    private Activity login;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        login = AppHost.launch();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The next activity LoginActivity starts for a result (Robolectric also lists plain starts, as -1). */
    private Intent nextRequest() {
        // A one-element array lets the lambda store the entry it polled.
        final IntentForResult[] next = new IntentForResult[1];
        // Each getNextStartedActivityForResult call consumes an entry, so an entry with a negative
        // code is skipped and polling goes on.
        AppHost.waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivityForResult()) != null && next[0].requestCode >= 0);
        return next[0].intent;
    }

    /** The Facebook login screen of the SDK stand-in answers with a token for this user. */
    private void facebookAnswers(String... permissions) {
        login.findViewById(R.id.login_facebook).performClick();
        shadowOf(login).receiveResult(nextRequest(), Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token")
                .putStringArrayListExtra("granted_permissions", new ArrayList<>(Arrays.asList(permissions)))
                .putExtra("user", "{id:'fb1',email:'fa@example.com',first_name:'Fa',last_name:'Book',gender:'male'}"));
    }

    /** Sends the prefilled external sign-up form and returns the screen LoginActivity opens next. */
    private Activity signUp(Class<? extends ExternalSignUpActivity> type, String firstName) {
        Intent request = nextRequest();
        // The request must target the expected form class.
        assertEquals(type.getName(), request.getComponent().getClassName());
        Activity form = AppHost.start(request);
        assertEquals(firstName, ((EditText) form.findViewById(R.id.sign_up_first_name)).getText().toString());
        // An external account needs no password, so the field is hidden.
        assertEquals(android.view.View.GONE, form.findViewById(R.id.sign_up_password).getVisibility());
        shadowOf(form).clickMenuItem(R.id.action_accept);
        AppHost.waitFor(form::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(form).getResultCode(), null);
        return AppHost.follow(login);
    }

    @Test
    public void newFacebookUserSignsUp() {
        facebookAnswers("public_profile", "email");
        // The last name in the Facebook user JSON must reach the server identity through the form.
        assertEquals(SmokerProfileActivity.class, signUp(SignUpFacebookActivity.class, "Fa").getClass());
        assertEquals("Book", ObdarixApi.getService().getIdentity().getLastName());
    }

    @Test
    public void facebookWithoutEmailPermissionIsRefused() {
        // Without the email permission the login screen shows an error and starts no form: either
        // nothing was started for a result or only a plain start is left.
        facebookAnswers("public_profile");
        AppHost.waitFor(() -> AppHost.screenText(login).contains(login.getString(R.string.login_fb_no_email)));
        IntentForResult next = shadowOf(login).getNextStartedActivityForResult();
        assertTrue(next == null || next.requestCode < 0);
    }

    @Test
    public void newGoogleUserSignsUp() {
        // The server knows the token, googleAccount puts the same account and token on the device,
        // and the picker result names that account.
        AppHost.server.getStore().registerGoogleAccount("g-token", "g1", "go@example.com", "Go", "Ogle", "female");
        AppHost.googleAccount("go@example.com", "g-token");
        login.findViewById(R.id.login_google).performClick();
        shadowOf(login).receiveResult(nextRequest(), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "go@example.com"));
        assertEquals(SmokerProfileActivity.class, signUp(SignUpGoogleActivity.class, "Go").getClass());
        assertEquals("Ogle", ObdarixApi.getService().getIdentity().getLastName());
    }
}
