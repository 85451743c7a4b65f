/*
 * Checks that a session the server no longer accepts sends the app back to login.
 * endSessionOnServer() posts to the logout endpoint with the stored token, so the server drops a
 * session the app still holds. One test meets the rejection through a tap; the other meets it in
 * the drawer's first requests at launch, where several requests fail but login must open exactly
 * once.
 */
package com.obdarix.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.login.LoginActivity;
import com.obdarix.app.tutorial.TutorialSignUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The server ends the stored session (as after a log-out elsewhere). */
    private static void endSessionOnServer() throws Exception {
        HttpURLConnection logout = (HttpURLConnection) new URL(AppHost.server.getBaseUrl() + "auth/logout.json").openConnection();
        logout.setRequestMethod("POST");
        // The header names the session to end, and the 200 check makes sure it ended before the
        // test goes on.
        logout.setRequestProperty("X-Token", SessionManager.getToken());
        assertEquals(200, logout.getResponseCode());
    }

    @Test
    public void aSessionTheServerRejectsLogsOutToTheLoginScreen() throws Exception {
        AppHost.signIn("ana@example.com");
        // Clearing knowsCig makes the launch stop at the tutorial screen, whose button sends a
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("Obdarix", 0).edit().putBoolean("knowsCig", false).apply();
        Activity screen = AppHost.launch();
        assertEquals(TutorialSignUpActivity.class, screen.getClass());

        endSessionOnServer();

        // The request from this tap is rejected, which logs out and finishes the screen; the next
        // launch starts at login.
        screen.findViewById(R.id.profile_no).performClick();
        AppHost.waitFor(screen::isFinishing);
        assertFalse(SessionManager.isLoggedIn());
        assertEquals(LoginActivity.class, AppHost.launch().getClass());
    }

    @Test
    public void anEndedSessionAtStartOpensTheLoginScreenOnce() throws Exception {
        AppHost.signIn("ana@example.com");
        endSessionOnServer();
        Activity drawer;
        // Launch returns while the store's lock is held, so the drawer's first requests are
        // answered together only after the block exits.
        synchronized (AppHost.server.getStore()) {
            // the drawer's first requests all wait for the server, as on a slow network
            drawer = AppHost.launch();
        }
        // Waits until the drawer has finished and background jobs are done, so every failed
        // request has had its chance to start login.
        AppHost.waitFor(() -> drawer.isFinishing() && AppHost.jobsDone());
        int logins = 0;
        // Drains all started intents and counts those equal, by filterEquals, to an intent for
        // LoginActivity.
        for (Intent next; (next = shadowOf(drawer).getNextStartedActivity()) != null; ) {
            logins += new Intent(drawer, LoginActivity.class).filterEquals(next) ? 1 : 0;
        }
        assertEquals(1, logins);
    }
}
