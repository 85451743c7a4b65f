package com.obdarix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.data.PuffSyncJob;
import com.obdarix.app.goals.Goal;
import com.obdarix.app.goals.GoalStore;
import com.obdarix.app.goals.GoalTarget;
import com.obdarix.app.goals.GoalType;
import com.obdarix.app.goals.ProgramEntry;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.server.Store;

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

    /** Puffs of 5 s at 20 mg/ml (0.117 mg each) this morning, on the server. */
    static void serverPuffs(int count) {
        long nine = new LocalDate().toDateTimeAtStartOfDay().plusHours(9).getMillis() / 1000;
        for (int i = 0; i < count; i++) {
            Store.Puff puff = new Store.Puff();
            puff.time = nine + i;
            puff.durationMs = 5000;
            puff.level = 20;
            AppHost.server.getStore().getAccount("ana@example.com").puffs.add(puff);
        }
    }

    /** Puffs as the device download stores them, then the sync the download starts. */
    void devicePuffs(int count) {
        ObdarixApp app = ObdarixApp.getInstance();
        ObdarixApi.getService().postDevice(app.getDeviceInfoProvider().getTerminalAddress(),
                app.getDeviceInfoProvider().getAndroidId(), "34", "Stick", "1.0", "AA:BB", 20, 0, 0, false, 0, "0", 0);
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < count; i++) {
            ContentValues v = new ContentValues();
            v.put("user_id", me);
            v.put("mac", "AA:BB");
            v.put("timestamp", now - 10 + i);
            v.put("duration_ms", 5000);
            v.put("nicotine", 20);
            v.put("impedance", 1500);
            CigsDatabase.getInstance(app).getWritableDatabase().insert("puffs", null, v);
        }
        PuffSyncJob.startSync();
    }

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

    static boolean serverHasEvent(String template) {
        for (Event event : ObdarixApi.getService().getEvents(50, 0, null, false, false)) {
            if (template.equals(event.getTemplate())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void headerShowsTheDayInEachOfItsFourStatesAndOpensHistory() {
        serverPuffs(10);
        smoker(true);
        Activity activity = AppHost.launch();
        AppHost.waitFor(() -> text(activity, R.id.home_num_puffs).equals("10"));
        assertEquals("puffs today", text(activity, R.id.home_num_puffs_lbl));
        assertEquals("1 cigarette equivalent", text(activity, R.id.home_cig_eq) + " " + text(activity, R.id.home_cig_eq_lbl));
        assertEquals("1.2 mg nicotine", text(activity, R.id.home_nicotine));
        assertEquals(R.id.home_smoker_no_goal, shownSection(activity));

        ProgramEntry today = new ProgramEntry();
        today.id = 5;
        today.limit = 4;
        today.date = DateUtils2.dateFormat.print(new LocalDate());
        new GoalStore(activity).saveProgram(new Goal(5, me, new GoalTarget(GoalType.REAL_CIGS, 4), new LocalDate().plusDays(10)),
                Collections.singletonList(today));
        AppHost.waitFor(() -> shownSection(activity) == R.id.home_smoker_goal);
        assertEquals("10", text(activity, R.id.home_smoker_goal_num));

        smoker(false);
        new GoalStore(activity).save(new Goal(6, me, new GoalTarget(GoalType.NUM_PUFFS, 40)));
        AppHost.waitFor(() -> shownSection(activity) == R.id.home_progress);
        assertEquals("25%", text(activity, R.id.home_progress_num));

        new GoalStore(activity).deleteForUser(me);
        AppHost.waitFor(() -> shownSection(activity) == R.id.home_non_smoker_no_goal);
        assertEquals("3 weeks", text(activity, R.id.home_non_smoker_no_goal));

        activity.findViewById(R.id.home_squircle_frame).performClick();
        AppHost.idle();
        assertEquals("HistoryFragment", activity.getFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
    }

    @Test
    public void limitAlarmAt80PercentThenLimitFailedAt100AreSentOnceThatDay() {
        android.content.SharedPreferences prefs = SessionManager.getUserPreferences(RuntimeEnvironment.getApplication());
        String today = DateUtils2.dateFormat.print(new LocalDate());
        // yesterday's alarm does not count for today
        prefs.edit().putString("limitAlarm", DateUtils2.dateFormat.print(new LocalDate().minusDays(1))).apply();
        serverPuffs(8);
        smoker(false);
        new GoalStore(RuntimeEnvironment.getApplication()).save(new Goal(6, me, new GoalTarget(GoalType.NUM_PUFFS, 10)));
        Activity activity = AppHost.launch();
        AppHost.waitFor(() -> text(activity, R.id.home_progress_num).equals("80%"));
        AppHost.waitFor(() -> serverHasEvent("LimitAlarm"));
        assertEquals(today, prefs.getString("limitAlarm", null));
        assertFalse(serverHasEvent("LimitFailed"));

        devicePuffs(2);
        AppHost.waitFor(() -> text(activity, R.id.home_progress_num).equals("100%"));
        AppHost.waitFor(() -> serverHasEvent("LimitFailed"));
        assertEquals(today, prefs.getString("limitFailed", null));
    }

    @Test
    public void walkthroughShowsOncePerUser() {
        Activity activity = AppHost.launch();
        assertTrue(AppHost.screenText(activity).contains("This is your activity feed."));
        for (int button : new int[]{R.id.walkthrough_button1, R.id.walkthrough_button2, R.id.walkthrough_button3,
                R.id.walkthrough_button4, R.id.walkthrough_button5}) {
            activity.findViewById(button).performClick();
            AppHost.frames(activity, 1000);
        }
        assertEquals(null, activity.findViewById(R.id.walkthrough1));
        assertFalse(AppHost.screenText(relaunch()).contains("This is your activity feed."));

        AppHost.signIn("bob@example.com");
        assertTrue(AppHost.screenText(relaunch()).contains("This is your activity feed."));
    }

    /** Opens the app again; what the open drawer started before (a Bluetooth request) is dropped. */
    public static Activity relaunch() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return AppHost.launch();
    }
}
