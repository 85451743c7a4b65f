/*
 * Checks the first screen a launch shows against the host server: the sign-in screen, with its
 * email and Google options, for a new user, and the drawer once signed in.
 */
package com.obdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obdarix.app.login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void newUserStartsOnTheSignInScreen() {
        Activity first = AppHost.launch();
        assertEquals(LoginActivity.class, first.getClass());
        String text = AppHost.screenText(first);
        // The screen text is passed as the failure message, so the whole screen is shown when
        // either label is missing.
        assertTrue(text, text.contains("Log in with email") && text.contains("Continue with Google"));
    }

    @Test
    public void signedInUserStartsOnTheDrawer() {
        AppHost.signIn("ana@example.com");
        Activity first = AppHost.launch();
        assertEquals(DrawerActivity.class, first.getClass());
    }
}
