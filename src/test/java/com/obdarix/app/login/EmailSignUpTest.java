/*
 * Exercises the email sign-up form opened from the login screen. setUp taps sign-up, keeps the
 * started intent and starts SignUpActivity from it. fill(), error() and submit() set a field, read
 * its inline error and press the accept menu item. The tests check that a valid form creates the
 * account and leads to the smoker profile, that an unparsable success page creates no session, and
 * that empty, malformed or taken values are refused.
 */
package com.obdarix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.Gender;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.SmokerProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailSignUpTest {
    private Activity login;
    private Intent request;
    private SignUpActivity form;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        login = AppHost.launch();
        login.findViewById(R.id.login_sign_up).performClick();
        request = shadowOf(login).getNextStartedActivityForResult().intent;
        form = (SignUpActivity) AppHost.start(request);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private void fill(int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Inline error of the field, or null when none is set.
     */
    private CharSequence error(int field) {
        return ((EditText) form.findViewById(field)).getError();
    }

    private void submit() {
        shadowOf(form).clickMenuItem(R.id.action_accept);
    }

    @Test
    public void signUpCreatesTheAccountAndOpensTheSmokerProfile() {
        fill(R.id.sign_up_first_name, "Ana");
        fill(R.id.sign_up_last_name, "Lima");
        fill(R.id.sign_up_email, "ana@example.com");
        fill(R.id.sign_up_password, "secret1");
        // The gender field opens a list dialog, and idling lets the dialog show before the test
        // fetches it.
        form.findViewById(R.id.sign_up_gender).performClick();
        AppHost.idle();
        AlertDialog genders = (AlertDialog) ShadowDialog.getLatestDialog();
        // The test expects row 1 of the list to be the female option.
        genders.getListView().performItemClick(null, 1, 1);
        submit();
        AppHost.waitFor(form::isFinishing);

        // The account as the server now holds it. Its user id must equal the session's, which
        // shows the session belongs to the new account.
        Identity onServer = ObdarixApi.getService().getIdentity();
        assertEquals("Lima", onServer.getLastName());
        assertEquals(Gender.FEMALE, onServer.getGender());
        assertEquals(onServer.getUserId(), SessionManager.getUserId());
        // Only the result code goes back; from it the login screen opens the smoker profile.
        shadowOf(login).receiveResult(request, shadowOf(form).getResultCode(), null);
        assertEquals(SmokerProfileActivity.class, AppHost.follow(login).getClass());
    }

    @Test
    public void aSuccessPageThatIsNotJsonIsNoSignUp() throws Exception {
        AppHost.serveOnlyAPage();
        fill(R.id.sign_up_first_name, "Ana");
        fill(R.id.sign_up_last_name, "Lima");
        fill(R.id.sign_up_email, "ana@example.com");
        fill(R.id.sign_up_password, "secret1");
        submit();
        AppHost.waitFor(() -> AppHost.screenText(form).contains(form.getString(R.string.error_api_unknown, -1)));
        // No token stored means the response created no session.
        assertTrue(!form.isFinishing() && SessionManager.getToken() == null);
    }

    @Test
    public void emptyOrMalformedFieldsAndTakenEmailAreRefused() {
        // The address is taken in advance so the final submit reaches the server's taken-address
        // check.
        AppHost.server.getStore().addAccount("ana@example.com", "x", "Ana", "FR");
        fill(R.id.sign_up_last_name, "Lima");
        fill(R.id.sign_up_email, "ana@example.com");
        fill(R.id.sign_up_password, "secret1");
        // With the first name empty, the form sets an error on that field.
        submit();
        assertTrue(error(R.id.sign_up_first_name).length() > 0);
        fill(R.id.sign_up_first_name, "Ana");
        // An address with no dot after the @ is refused with the address message.
        fill(R.id.sign_up_email, "ana@example");
        submit();
        assertEquals(form.getString(R.string.sign_up_error_address), error(R.id.sign_up_email).toString());
        fill(R.id.sign_up_email, "ana@example.com");
        // A password of a single space is refused too, and none of these attempts has stored a
        // session token.
        fill(R.id.sign_up_password, " ");
        submit();
        assertTrue(error(R.id.sign_up_password).length() > 0);
        assertNull(SessionManager.getToken());

        fill(R.id.sign_up_password, "secret1");
        submit();
        // With every field valid, the server answers that the address exists; the form stays open
        // and no token is stored.
        AppHost.waitFor(() -> AppHost.screenText(form).contains(form.getString(R.string.sign_up_error_exists_title)));
        assertTrue(!form.isFinishing() && SessionManager.getToken() == null);
    }
}
