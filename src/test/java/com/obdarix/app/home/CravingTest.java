/*
 * Robolectric tests of the craving entries in the drawer. Each entry opens a confirmation dialog,
 * and confirming it sends a request and shows a result. crave() selects an entry and returns the
 * dialog it opened. text() reads what the dialog says, and confirm() presses its first button and
 * runs half a second of frames. The tests check the dialog texts, the screen text shown
 * afterwards, and what the test server stored or logged.
 */
package com.obdarix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.network.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CravingTest {

    long me;
    String[] bob;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        me = AppHost.signIn("ana@example.com");
        bob = AppHost.member("Bob");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Picks the drawer entry and returns the dialog it opens. */
    static Dialog crave(Activity activity, int entry) {
        AppHost.select(activity, entry);
        // Takes the newest dialog, so it relies on the entry opening its dialog during the select
        // call.
        return ShadowDialog.getLatestDialog();
    }

    static void confirm(Activity activity, Dialog dialog) {
        dialog.findViewById(R.id.button1).performClick();
        // 500 ms of frames lets the dialog close and the request or navigation start before the
        // caller checks.
        AppHost.frames(activity, 500);
    }

    /** The dialog's main and secondary texts, as shown. */
    static String text(Dialog dialog) {
        android.widget.TextView main = (android.widget.TextView) dialog.findViewById(R.id.dialog_main);
        // A hidden main text is left out, so a one-line dialog such as the restart one compares
        // equal to its secondary text alone.
        return (main.getVisibility() == android.view.View.VISIBLE ? main.getText() + "\n" : "")
                + ((android.widget.TextView) dialog.findViewById(R.id.dialog_secondary)).getText();
    }

    @Test
    public void craveEntryTellsTheTeamAndShowsTheResult() throws Exception {
        Activity activity = AppHost.launch();
        Dialog dialog = crave(activity, R.id.drawer_crave);
        assertEquals("I have a craving\nLet your team know you have a craving.", text(dialog));
        assertEquals("Tell my team", ((android.widget.Button) dialog.findViewById(R.id.button1)).getText().toString());
        confirm(activity, dialog);
        // Index 1 of nav_crave_done is the message expected after a craving. The poke test expects
        // index 0.
        String done = activity.getResources().getStringArray(R.array.nav_crave_done)[1];
        AppHost.waitFor(() -> AppHost.screenText(activity).contains(done));
        // The server records today as the account's last craving.
        assertEquals(java.time.LocalDate.now(), AppHost.server.getStore().getAccount("ana@example.com").lastCraved);
        // The server logs each request as method, path and form map, here with slug "craved".
        assertTrue(AppHost.server.received.contains("POST /craving.json {slug=craved}"));
    }

    @Test
    public void aFailedCravingShowsTheError() {
        Activity activity = AppHost.launch();
        Dialog dialog = crave(activity, R.id.drawer_crave_restart);
        assertEquals("Did you start smoking again?", text(dialog));
        // The server is stopped after the dialog is open but before it is confirmed, so only the
        // request fails and the retry error is shown.
        AppHost.stopServer();
        confirm(activity, dialog);
        AppHost.waitFor(() -> AppHost.screenText(activity).contains(activity.getString(R.string.error_retry)));
    }

    @Test
    public void pokeEntryWithoutSponsorLeadsToTheTeam() {
        Activity activity = AppHost.launch();
        Dialog dialog = crave(activity, R.id.drawer_crave_poke);
        // With no sponsor the dialog shows the no-sponsor text, and confirming leads to the team
        // section instead of sending a poke.
        assertEquals(activity.getString(R.string.nav_crave_no_sponsor), text(dialog));
        confirm(activity, dialog);
        assertEquals("TeamFragment", AppHost.section(activity));
    }

    @Test
    public void pokeEntryPokesTheSponsorsTheTeamListShows() throws Exception {
        AppHost.post(SessionManager.getToken(), "following/add.json", "id", bob[0]);
        // As Ana, follows Bob and makes him her sponsor on the server.
        AppHost.post(SessionManager.getToken(), "sponsor/add.json", "sponsor_id", bob[0]);
        Activity activity = AppHost.launch();
        AppHost.select(activity, R.id.drawer_team);
        // Visiting the team section fills the local friend store. Waiting until it reports a
        // sponsor makes the poke dialog offer to poke the team rather than show the no-sponsor
        // text.
        AppHost.waitFor(() -> new com.obdarix.app.profile.FriendStore(activity).hasSponsor(me));
        Dialog dialog = crave(activity, R.id.drawer_crave_poke);
        assertEquals("Poke your whole team to ask for support?", text(dialog));
        confirm(activity, dialog);
        AppHost.waitFor(() -> AppHost.server.received.contains("POST /craving.json {slug=poke_all_sponsor}"));
        String done = activity.getResources().getStringArray(R.array.nav_crave_done)[0];
        AppHost.waitFor(() -> AppHost.screenText(activity).contains(done));
    }
}
