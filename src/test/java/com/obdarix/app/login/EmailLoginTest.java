/*
 * Exercises email login from LoginActivity through LoginEmailActivity against the test server.
 * setUp taps the email button, keeps the intent the login screen starts for a result and starts
 * the form from it. logIn() fills and submits the form, waits for it to finish and passes its
 * result back to the login screen, which routes to the next screen. Tests cover routing to
 * onboarding steps, push-token upload, mapped error messages, password reset and the country
 * prompt.
 */
package com.obdarix.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.iid.InstanceID;
import com.obdarix.app.AppConstants;
import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.device.AddObdarixSignUpActivity;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.CountryActivity;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.util.AppUtils;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailLoginTest {
    private Activity login;
    /**
     * Intent started for a result; receiveResult must be given this same intent to match the
     * pending request.
     */
    private Intent request;
    private LoginEmailActivity form;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        login = AppHost.launch();
        login.findViewById(R.id.login_email_button).performClick();
        // Read once here: the intent is both the form to start and the key for handing its result
        // back later.
        request = shadowOf(login).getNextStartedActivityForResult().intent;
        form = (LoginEmailActivity) AppHost.start(request);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /** Logs in with the form and hands its result back to LoginActivity; returns the next screen. */
    private Activity logIn(String email, String password) {
        type(form, R.id.login_email, email);
        type(form, R.id.login_password, password);
        shadowOf(form).clickMenuItem(R.id.action_accept);
        // Submission is asynchronous; the form finishing shows that the server answered and a
        // result was set.
        AppHost.waitFor(form::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        return AppHost.follow(login);
    }

    @Test
    public void logInOpensTheFirstMissingStep() {
        // addAccount returns a string whose part before the first colon is the numeric account id,
        // kept to compare with the session.
        long id = Long.parseLong(AppHost.server.getStore().addAccount("bob@example.com", AppUtils.sha256Hex("pw1234"), "Bob", "FR").split(":")[0]);
        // An account with a name and a country but nothing more is expected to open the device
        // sign-up screen first.
        assertEquals(AddObdarixSignUpActivity.class, logIn("bob@example.com", "pw1234").getClass());
        assertEquals(id, SessionManager.getUserId());
    }

    @Test
    public void logInSendsThePushTokenOnceTheDrawerOpens() throws Exception {
        AppHost.server.getStore().addAccount("bob@example.com", AppUtils.sha256Hex("pw1234"), "Bob", "FR");
        Activity question = logIn("bob@example.com", "pw1234");
        // Answering no on the screen after login lets it move on to the drawer.
        question.findViewById(R.id.profile_no).performClick();
        AppHost.follow(question, DrawerActivity.class);
        // Reads the token from the same InstanceID the app uses, so the check holds whatever value
        // it returns.
        String token = InstanceID.getInstance(question).getToken(AppConstants.GOOGLE_PROJECT_ID, "GCM");
        Store.Account account = AppHost.server.getStore().getAccount("bob@example.com");
        // The upload runs in the background after the drawer opens, so the account's terminals are
        // polled until one carries the token.
        AppHost.waitFor(() -> account.terminals.values().stream().anyMatch(t -> token.equals(t.pushToken)));
    }

    @Test
    public void wrongPasswordOrBlockedAccountShowTheMappedError() {
        AppHost.server.getStore().addAccount("bob@example.com", AppUtils.sha256Hex("pw1234"), "Bob", "FR");
        type(form, R.id.login_email, "bob@example.com");
        // One extra character makes the password wrong while the account exists, which gives the
        // incorrect-credentials message.
        type(form, R.id.login_password, "pw12345");
        shadowOf(form).clickMenuItem(R.id.action_accept);
        AppHost.waitFor(() -> AppHost.screenText(form).contains(form.getString(R.string.email_incorrect)));
        // After the account is blocked, the correct password must give the blocked message
        // instead. Neither failure closes the form or starts a session.
        AppHost.server.getStore().setBlocked("bob@example.com", true);
        type(form, R.id.login_password, "pw1234");
        shadowOf(form).clickMenuItem(R.id.action_accept);
        AppHost.waitFor(() -> AppHost.screenText(form).contains(form.getString(R.string.email_blocked)));
        assertTrue(!form.isFinishing() && !SessionManager.isLoggedIn());
    }

    @Test
    public void aSuccessPageThatIsNotJsonIsNoLogIn() throws Exception {
        AppHost.serveOnlyAPage();
        type(form, R.id.login_email, "bob@example.com");
        type(form, R.id.login_password, "pw1234");
        shadowOf(form).clickMenuItem(R.id.action_accept);
        // A success response the app cannot parse as JSON is shown as the unknown API error with
        // code -1.
        AppHost.waitFor(() -> AppHost.screenText(form).contains(form.getString(R.string.error_api_unknown, -1)));
        assertTrue(!form.isFinishing() && !SessionManager.isLoggedIn());
    }

    @Test
    public void forgotPasswordSendsTheResetAndConfirms() {
        AppHost.server.getStore().addAccount("bob@example.com", AppUtils.sha256Hex("pw1234"), "Bob", "FR");
        form.findViewById(R.id.login_forgot).performClick();
        Activity reset = AppHost.follow(form);
        // An address with no account first gives the user-not-exist message, and the form stays
        // usable for a second try.
        type(reset, R.id.login_pass_email, "rob@example.com");
        shadowOf(reset).clickMenuItem(R.id.action_accept);
        AppHost.waitFor(() -> AppHost.screenText(reset).contains(reset.getString(R.string.password_user_not_exist)));
        type(reset, R.id.login_pass_email, "bob@example.com");
        shadowOf(reset).clickMenuItem(R.id.action_accept);
        String confirmation = reset.getString(R.string.password_confirmation);
        // The confirmation dialog appears asynchronously, so the test polls until it exists and
        // also until its message matches.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && confirmation.equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's handler finish the reset screen with RESULT_OK.
        AppHost.idle();
        assertTrue(reset.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
    }

    @Test
    public void logInWithoutCountryAsksForItAndPushesIt() {
        // A null country makes login route to the country picker.
        long id = Long.parseLong(AppHost.server.getStore().addAccount("bob@example.com", AppUtils.sha256Hex("pw1234"), "Bob", null).split(":")[0]);
        Activity country = logIn("bob@example.com", "pw1234");
        assertEquals(CountryActivity.class, country.getClass());
        ProfileStore profiles = new ProfileStore(country);
        // The user picks once the sign-in's profile fetch has landed (it stores the server's empty country).
        AppHost.waitFor(() -> "Bob".equals(profiles.getUserProfile(id).getFirstName()));
        // The picker's list is the first child of the container.
        ListView list = (ListView) ((android.view.ViewGroup) country.findViewById(R.id.container)).getChildAt(0);
        // Clicks every row labelled Spain; the loop does not stop at the first match.
        for (int i = 0; i < list.getCount(); i++) {
            if ("Spain".equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Picking a country opens the drawer and sends the code on, so the server identity and the
        // local profile must both read ES.
        assertEquals(DrawerActivity.class.getName(), shadowOf(country).getNextStartedActivity().getComponent().getClassName());
        AppHost.waitFor(() -> "ES".equals(ObdarixApi.getService().getIdentity().getCountry()));
        assertEquals("ES", profiles.getUserProfile(id).getCountry());
    }
}
