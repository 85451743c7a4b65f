/*
 * Drives the home screen of a signed-in account against the in-process test server that setUp
 * starts and tearDown stops. smoker() rewrites the stored smoker profile, and text() and
 * shownSection() read back what the screen shows. Each test changes stores, preferences or server
 * puffs, then polls with AppHost.waitFor until the view catches up. The tests cover the header's
 * mutually exclusive sections, the once-a-day limit alarm and limit-failed events, and the
 * per-user walkthrough.
 */
package com.obdarix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.goals.Goal;
import com.obdarix.app.goals.GoalStore;
import com.obdarix.app.goals.GoalTarget;
import com.obdarix.app.goals.GoalType;
import com.obdarix.app.goals.ProgramEntry;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HomeSummaryTest {

    /**
     * Id returned by signing in; it is the owner of every profile and goal the tests save.
     */
    long me;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        me = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Loads, changes and saves back the signed-in user's smoker profile. The stop date is always
     * 20 days before today, so the non-smoker section has a fixed elapsed time to show.
     */
    void smoker(boolean stillSmoking) {
        ProfileStore profiles = new ProfileStore(RuntimeEnvironment.getApplication());
        SmokerProfile smoker = profiles.getSmokerProfile(me);
        smoker.setStillSmoking(stillSmoking);
        smoker.setStop(new LocalDate().minusDays(20));
        profiles.saveSmokerProfile(smoker);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the id of the visible home section, or -1 if none is visible. The assert inside the
     * loop fails as soon as a second visible section is found, so every call also checks that the
     * sections exclude each other.
     */
    static int shownSection(Activity activity) {
        int[] sections = {R.id.home_non_smoker_no_goal, R.id.home_progress, R.id.home_smoker_no_goal, R.id.home_smoker_goal};
        int shown = -1;
        for (int id : sections) {
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) {
                assertEquals(-1, shown);
                shown = id;
            }
        }
        return shown;
    }

    @Test
    public void headerShowsTheDayInEachOfItsFourStatesAndOpensHistory() {
        AppHost.serverPuffs("ana@example.com", 10);
        smoker(true);
        Activity activity = AppHost.launch();
        // The puff count arrives from the server asynchronously, so the test polls instead of
        // reading once.
        AppHost.waitFor(() -> text(activity, R.id.home_num_puffs).equals("10"));
        assertEquals("puffs today", text(activity, R.id.home_num_puffs_lbl));
        assertEquals("1 cigarette equivalent", text(activity, R.id.home_cig_eq) + " " + text(activity, R.id.home_cig_eq_lbl));
        assertEquals("1.2 mg nicotine", text(activity, R.id.home_nicotine));
        // A user who is still smoking and has no goal gets the smoker-without-goal section.
        assertEquals(R.id.home_smoker_no_goal, shownSection(activity));

        // Today's program entry with a limit of 4. Its date goes through the same formatter the
        // app uses, so the app can match it to today.
        ProgramEntry today = new ProgramEntry();
        today.id = 5;
        today.limit = 4;
        today.date = DateUtils2.dateFormat.print(new LocalDate());
        new GoalStore(activity).saveProgram(new Goal(5, me, new GoalTarget(GoalType.REAL_CIGS, 4), new LocalDate().plusDays(10)),
                Collections.singletonList(today));
        // Saving a real-cigarette goal with a program moves a smoking user to the goal section,
        // which shows today's 10 puffs.
        AppHost.waitFor(() -> shownSection(activity) == R.id.home_smoker_goal);
        assertEquals("10", text(activity, R.id.home_smoker_goal_num));

        smoker(false);
        new GoalStore(activity).save(new Goal(6, me, new GoalTarget(GoalType.NUM_PUFFS, 40)));
        // A non-smoker with a 40-puff goal and 10 puffs today gets 10 / 40 = 25%.
        AppHost.waitFor(() -> shownSection(activity) == R.id.home_progress);
        assertEquals("25%", text(activity, R.id.home_progress_num));

        new GoalStore(activity).deleteForUser(me);
        // With all goals gone, the non-smoker section shows the time since the stop date set 20
        // days back.
        AppHost.waitFor(() -> shownSection(activity) == R.id.home_non_smoker_no_goal);
        assertEquals("3 weeks", text(activity, R.id.home_non_smoker_no_goal));

        // Tapping the header frame switches the drawer to the history section once queued work has
        // run.
        activity.findViewById(R.id.home_squircle_frame).performClick();
        AppHost.idle();
        assertEquals("HistoryFragment", AppHost.section(activity));
    }

    @Test
    public void limitAlarmAt80PercentThenLimitFailedAt100AreSentOnceThatDay() {
        android.content.SharedPreferences prefs = SessionManager.getUserPreferences(RuntimeEnvironment.getApplication());
        String today = DateUtils2.dateFormat.print(new LocalDate());
        // yesterday's alarm does not count for today
        prefs.edit().putString("limitAlarm", DateUtils2.dateFormat.print(new LocalDate().minusDays(1))).apply();
        // 8 puffs against the 10-puff goal saved below is 80%, the point at which the alarm is
        // expected.
        AppHost.serverPuffs("ana@example.com", 8);
        smoker(false);
        new GoalStore(RuntimeEnvironment.getApplication()).save(new Goal(6, me, new GoalTarget(GoalType.NUM_PUFFS, 10)));
        Activity activity = AppHost.launch();
        AppHost.waitFor(() -> text(activity, R.id.home_progress_num).equals("80%"));
        AppHost.waitFor(() -> AppHost.serverHasEvent("LimitAlarm"));
        // Sending the alarm stores today's date under limitAlarm, replacing yesterday's value.
        assertEquals(today, prefs.getString("limitAlarm", null));
        assertFalse(AppHost.serverHasEvent("LimitFailed"));

        // Two puffs recorded on the device a few seconds ago raise the count from 8 to 10, which
        // is 100% of the goal.
        AppHost.devicePuff(me, System.currentTimeMillis() / 1000 - 10, Double.NaN, 0);
        AppHost.devicePuff(me, System.currentTimeMillis() / 1000 - 9, Double.NaN, 0);
        // Syncing sends the new puffs on, so both the screen and the server see 10.
        AppHost.syncPuffs();
        AppHost.waitFor(() -> text(activity, R.id.home_progress_num).equals("100%"));
        AppHost.waitFor(() -> AppHost.serverHasEvent("LimitFailed"));
        assertEquals(today, prefs.getString("limitFailed", null));
    }

    @Test
    public void walkthroughShowsOncePerUser() {
        // The first launch for this user shows the walkthrough.
        Activity activity = AppHost.launch();
        assertTrue(AppHost.screenText(activity).contains("This is your activity feed."));
        for (int button : new int[]{R.id.walkthrough_button1, R.id.walkthrough_button2, R.id.walkthrough_button3,
                R.id.walkthrough_button4, R.id.walkthrough_button5}) {
            activity.findViewById(button).performClick();
            // Runs a second of frames so each step's animation ends before the next button is
            // tapped.
            AppHost.frames(activity, 1000);
        }
        // After the fifth step the walkthrough view is gone from the layout.
        assertEquals(null, activity.findViewById(R.id.walkthrough1));
        assertFalse(AppHost.screenText(AppHost.launch()).contains("This is your activity feed."));

        // The seen flag is kept per user, so a newly signed-in account sees the walkthrough again.
        AppHost.signIn("bob@example.com");
        assertTrue(AppHost.screenText(AppHost.launch()).contains("This is your activity feed."));
    }
}
