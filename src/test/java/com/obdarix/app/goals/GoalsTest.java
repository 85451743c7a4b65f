/*
 * Each test signs in, opens the goals section and follows the goal screen it leads to, then
 * accepts or stops there. It then checks three things: the limits or programs in the server's
 * account, the local goal read back through GoalStore, and the section the drawer returns to.
 * finished waits for the screen to close and feeds its result code to the drawer before these
 * checks. Some tests first create a limit or program through ObdarixApi, so that opening goals
 * goes straight to its editor.
 */
package com.obdarix.app.goals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.server.Store;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The goal screens from the drawer's goals section, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoalsTest {

    private static final String EMAIL = "ana@example.com";
    private final LocalDate today = new LocalDate();
    private long user;
    private DrawerActivity drawer;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        user = AppHost.signIn(EMAIL);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private Store.Account account() {
        return AppHost.server.getStore().getAccount(EMAIL);
    }

    private Goal localGoal() {
        return new GoalStore(RuntimeEnvironment.getApplication()).findForUser(user);
    }

    /** Launches the app (once) and picks "goals" in the navigation drawer. */
    private void openGoals() {
        if (drawer == null) {
            drawer = (DrawerActivity) AppHost.launch();
        }
        AppHost.select(drawer, R.id.drawer_goals);
    }

    private Activity choose(int frame, Class<? extends Activity> screen) {
        // Clicks only once the frame is enabled, then returns the activity the click started.
        AppHost.waitFor(() -> drawer.findViewById(frame).isEnabled());
        drawer.findViewById(frame).performClick();
        return AppHost.follow(drawer, screen);
    }

    /** Android hands the finished screen's result back to the goals section. */
    private void finished(Activity screen) {
        AppHost.waitFor(screen::isFinishing);
        // The screen's own starting intent is passed as the request, so Robolectric can match it
        // to the drawer's pending request. The data intent is null, so only the result code is
        // delivered.
        shadowOf(drawer).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        AppHost.idle();
    }

    @Test
    public void newPuffLimitIsClampedTo1000SavedAndLeadsBackToTheFeed() {
        openGoals();
        Activity puffs = choose(R.id.goals_puffs_frame, PuffsActivity.class);
        assertTrue(drawer.findViewById(R.id.goals_nicotine_frame).isEnabled());
        // Here the cigarettes frame is disabled; the quit-program test enables it by saving
        // stillSmoking before it waits on the frame.
        assertFalse(drawer.findViewById(R.id.goals_cigs_frame).isEnabled());
        EditText input = (EditText) puffs.findViewById(R.id.goals_puffs);
        input.setText("1500");
        // Typing 1500 is cut to 1000 in the field itself, before accepting, and the summary line
        // shows the clamped value.
        assertEquals("1000", input.getText().toString());
        assertTrue(AppHost.screenText(puffs).contains("1000 puffs per day"));
        shadowOf(puffs).clickMenuItem(R.id.action_accept);
        finished(puffs);
        Store.Limit limit = account().limits.get(0);
        assertEquals(Integer.valueOf(1000), limit.puffs);
        // The server limit carries both the puff count and this expression text built from it.
        assertEquals("[me.numPuffs](CURDATE(),CURDATE(1))<1000.0", limit.expr);
        Goal goal = localGoal();
        assertEquals(GoalType.NUM_PUFFS, goal.getType());
        assertEquals(1000f, goal.getValue(), 0f);
        // The local goal's createdAt holds the server limit's id, which links the two.
        assertEquals(limit.id, goal.getCreatedAt());
        assertEquals("HomeFragment", AppHost.section(drawer));
    }

    @Test
    public void existingPuffLimitOpensItsEditorToChangeAndStopIt() {
        ObdarixApi.getService().addLimit(today.toString(), 40, null, "+0100", "x", "e", 1f);
        openGoals();
        // With a limit already on the server, opening goals goes straight to the puff editor with
        // 40 filled in.
        Activity puffs = AppHost.follow(drawer, PuffsActivity.class);
        EditText input = (EditText) puffs.findViewById(R.id.goals_puffs);
        assertEquals("40", input.getText().toString());
        input.setText("55");
        shadowOf(puffs).clickMenuItem(R.id.action_accept);
        finished(puffs);
        assertEquals("HomeFragment", AppHost.section(drawer));
        // Editing adds a second server limit instead of changing the first, and the local goal now
        // points at the new one.
        Store.Limit edited = account().limits.get(1);
        assertEquals(Integer.valueOf(55), edited.puffs);
        assertEquals(edited.id, localGoal().getCreatedAt());

        openGoals();
        puffs = AppHost.follow(drawer, PuffsActivity.class);
        puffs.findViewById(R.id.goals_stop).performClick();
        AppHost.waitFor(puffs::isFinishing);
        // edited was fetched before stopping, so this passes only if the server store sets end on
        // that same limit object.
        assertTrue(edited.end != null);
        assertNull(localGoal());
    }

    @Test
    public void editingALimitStoppedElsewhereResyncsAndKeepsTheScreen() {
        ObdarixApi.getService().addLimit(today.toString(), 40, null, "+0100", "x", "e", 1f);
        openGoals();
        Activity puffs = AppHost.follow(drawer, PuffsActivity.class);
        // The limit is stopped on the server after the editor has opened, so the editor's data is
        // out of date when it saves.
        ObdarixApi.getService().stopLimit(account().limits.get(0).id);
        ((EditText) puffs.findViewById(R.id.goals_puffs)).setText("55");
        shadowOf(puffs).clickMenuItem(R.id.action_accept);
        String retry = puffs.getString(R.string.error_retry);
        AppHost.waitFor(() -> AppHost.screenText(puffs).contains(retry));
        // The failed save keeps the screen open with the retry message, leaves no local goal and
        // adds no server limit.
        assertFalse(puffs.isFinishing());
        assertNull(localGoal());
        assertEquals(1, account().limits.size());
    }

    @Test
    public void goalScreenClosesWhenOffline() {
        openGoals();
        AppHost.waitFor(() -> drawer.findViewById(R.id.goals_puffs_frame).isEnabled());
        // Going offline only after the frame is enabled means the section has loaded first; the
        // puff screen then finishes at once.
        AppHost.setOnline(false);
        Activity puffs = choose(R.id.goals_puffs_frame, PuffsActivity.class);
        assertTrue(puffs.isFinishing());
    }

    @Test
    public void nicotineLimitIsSavedAndReopensInItsEditor() {
        openGoals();
        Activity nicotine = choose(R.id.goals_nicotine_frame, NicotineActivity.class);
        SeekBar bar = (SeekBar) nicotine.findViewById(R.id.goals_seek_bar);
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One right-arrow step moves the bar. The resulting progress is what the label, the
        // server's nicotine value and the reopened editor are checked against.
        int mg = bar.getProgress();
        assertTrue(AppHost.screenText(nicotine).contains(mg + " mg"));
        shadowOf(nicotine).clickMenuItem(R.id.action_accept);
        finished(nicotine);
        // The server stores the milligrams as a Float.
        assertEquals(Float.valueOf(mg), account().limits.get(0).nicotine);
        assertEquals(GoalType.NICOTINE, localGoal().getType());

        openGoals();
        nicotine = AppHost.follow(drawer, NicotineActivity.class);
        assertEquals(mg, ((SeekBar) nicotine.findViewById(R.id.goals_seek_bar)).getProgress());
    }

    @Test
    public void quitProgramIsBuiltFromTheEightQuestionsAndCongratulated() {
        ProfileStore profiles = new ProfileStore(RuntimeEnvironment.getApplication());
        SmokerProfile smoker = profiles.getSmokerProfile(user);
        smoker.setStillSmoking(true);
        profiles.saveSmokerProfile(smoker);
        openGoals();
        AppHost.waitFor(() -> drawer.findViewById(R.id.goals_cigs_frame).isEnabled());
        drawer.findViewById(R.id.goals_cigs_frame).performClick();
        AppHost.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.button1).performClick();
        Activity add = AppHost.follow(drawer, AddProgramActivity.class);
        for (int answer : new int[]{R.id.goals_answer1a, R.id.goals_answer2a, R.id.goals_answer3a}) {
            add.findViewById(answer).performClick();
        }
        ((NumberPicker) add.findViewById(R.id.real_cigs_num)).setValue(25);
        shadowOf(add).clickMenuItem(R.id.action_accept);
        add.findViewById(R.id.goals_answer5a).performClick();
        add.findViewById(R.id.goals_answer6a).performClick();
        // 3 + 1 + 1 + 1 + 1 for the answers, 2 for 25 cigarettes: 10 + 2 x 9 days to the quit date
        assertTrue(AppHost.screenText(add).contains("score is 9: very strong dependence"));
        LocalDate quit = today.plusDays(28);
        DatePicker picker = (DatePicker) add.findViewById(R.id.goals_answer7a);
        // DatePicker months count from 0, so 1 is added before comparing with the expected quit
        // day.
        assertEquals(quit, new LocalDate(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        shadowOf(add).clickMenuItem(R.id.action_accept);
        add.findViewById(R.id.goals_answer8a).performClick();
        finished(add);
        Store.Program program = account().programs.get(0);
        assertEquals(25, program.rcigs);
        assertEquals(quit.toString(), program.end.toString());
        // Answers are stored as strings in question order: the three choices, the cigarette count,
        // two more choices, the quit date, and "0" for question eight.
        assertEquals("[\"3\",\"1\",\"1\",\"25\",\"1\",\"1\",\"" + quit + "\",\"0\"]", program.answers);
        Goal goal = localGoal();
        assertEquals(GoalType.REAL_CIGS, goal.getType());
        assertEquals(quit, goal.getEndDate());
        assertEquals("HomeFragment", AppHost.section(drawer));
        String congrats = drawer.getString(R.string.goals_cigs_added_dial);
        // The congratulation dialog may appear after the return to the home section, so the test
        // polls for a showing dialog whose secondary text matches.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_secondary) != null
                && congrats.equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_secondary)).getText().toString()));
    }

    @Test
    public void programEndDateIsMovedWithTheDatePickerAndTheProgramStopped() {
        // A program ending in 20 days makes opening goals land on its editor.
        ObdarixApi.getService().addProgram(today.toString(), today.plusDays(20).toString(), 10, "p", 1f, "[]", "[]", "1");
        openGoals();
        Activity edit = AppHost.follow(drawer, EditProgramActivity.class);
        edit.findViewById(R.id.goals_new_date).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        LocalDate end = today.plusDays(25);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(end.getYear(), end.getMonthOfYear() - 1, end.getDayOfMonth());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        String shown = ((TextView) edit.findViewById(R.id.goals_new_date)).getText().toString();
        // The chosen date is shown in Joda's long date format.
        assertEquals(org.joda.time.format.DateTimeFormat.longDate().print(end), shown);
        shadowOf(edit).clickMenuItem(R.id.action_accept);
        finished(edit);
        Store.Program program = account().programs.get(0);
        assertEquals(end.toString(), program.end.toString());
        assertEquals(end, localGoal().getEndDate());

        openGoals();
        edit = AppHost.follow(drawer, EditProgramActivity.class);
        edit.findViewById(R.id.goals_stop).performClick();
        AppHost.waitFor(edit::isFinishing);
        // program is the object read before stopping, and its stopped value is expected to be
        // today.
        assertEquals(today.toString(), String.valueOf(program.stopped));
        assertNull(localGoal());
    }
}
