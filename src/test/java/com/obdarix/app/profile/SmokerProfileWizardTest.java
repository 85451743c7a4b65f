/*
 * A single Robolectric test walks a former smoker through each step of the smoker profile wizard.
 * It then checks that the answers reached the server and that the app moved on to the tutorial
 * screen. The server is started before the test and stopped after it.
 */
package com.obdarix.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.tutorial.TutorialSignUpActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmokerProfileWizardTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void formerSmokerAnswersEveryStepAndTheProfileIsPushed() {
        AppHost.signIn("ana@example.com");
        // Setting "profile" to false in the "Obdarix" preferences makes the launch land on the
        // wizard, which the next line asserts.
        RuntimeEnvironment.getApplication().getSharedPreferences("Obdarix", 0).edit().putBoolean("profile", false).apply();
        Activity wizard = AppHost.launch();
        assertEquals(SmokerProfileActivity.class, wizard.getClass());

        // The "No" answer leads to two date steps. The zero-based months give 2010-03-01 as the
        // start and 2020-06-15 as the stop.
        wizard.findViewById(R.id.profile_no).performClick();
        AppHost.idle();
        ((DatePicker) wizard.findViewById(R.id.profile_time)).updateDate(2010, 2, 1);
        shadowOf(wizard).clickMenuItem(R.id.action_accept);
        AppHost.idle();
        ((DatePicker) wizard.findViewById(R.id.profile_time)).updateDate(2020, 5, 15);
        shadowOf(wizard).clickMenuItem(R.id.action_accept);
        AppHost.idle();
        ((NumberPicker) wizard.findViewById(R.id.real_cigs_num)).setValue(15);
        shadowOf(wizard).clickMenuItem(R.id.action_accept);
        AppHost.idle();
        ((EditText) wizard.findViewById(R.id.profile_cigs_price)).setText("8.5");
        shadowOf(wizard).clickMenuItem(R.id.action_accept);

        // The test waits for the cigarette count from the third step before reading the rest of
        // the pushed profile in one go.
        AppHost.waitFor(() -> ObdarixApi.getService().getSmokerProfile().getNumCigs() == 15);
        SmokerProfile pushed = ObdarixApi.getService().getSmokerProfile();
        assertFalse(pushed.isStillSmoking());
        assertEquals("2010-03-01 2020-06-15 8.5", pushed.getStart() + " " + pushed.getStop() + " " + pushed.getPackPrice());
        assertEquals(TutorialSignUpActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
    }
}
