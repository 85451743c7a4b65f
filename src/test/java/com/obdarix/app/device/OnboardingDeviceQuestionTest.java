/*
 * Checks the question screen shown to a signed-in user whose hasObdarix preference is false. It
 * checks what each answer does to the screen, to the local preference and to the server's smoker
 * profile.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnboardingDeviceQuestionTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void yesOpensTheDeviceSetupNoOpensTheDrawerAndEachAnswerIsSent() {
        AppHost.signIn("ana@example.com");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Obdarix", 0);
        // Forcing the flag to false makes the launched activity the question screen.
        prefs.edit().putBoolean("hasObdarix", false).apply();
        Activity question = AppHost.launch();
        assertEquals(AddObdarixSignUpActivity.class, question.getClass());

        question.findViewById(R.id.profile_yes).performClick();
        AppHost.idle();
        assertTrue(question.getFragmentManager().findFragmentById(R.id.container) instanceof AddDeviceFragment);
        // Yes is sent to the server as hasObdarix true.
        AppHost.waitFor(() -> ObdarixApi.getService().getSmokerProfile().hasObdarix());

        // Back leaves the setup fragment and returns to the question, so the other answer can be
        // given.
        question.onBackPressed();
        AppHost.idle();
        question.findViewById(R.id.profile_no).performClick();
        assertEquals(DrawerActivity.class.getName(), shadowOf(question).getNextStartedActivity().getComponent().getClassName());
        // The local flag is true after answering no as well, while the server profile receives
        // false.
        assertTrue(prefs.getBoolean("hasObdarix", false));
        AppHost.waitFor(() -> !ObdarixApi.getService().getSmokerProfile().hasObdarix());
    }
}
