/*
 * Checks the rating prompt that a signed-in user gets once puffs synced from the server arm it.
 * puffAndOpen seeds the day's puffs on the server, lets one launch sync them, then launches again.
 * answer() checks the prompt and taps one of its buttons, and started() skips to the activity
 * started with a given action. The tests follow the later, like and dislike answers, each also
 * checking the rating the server records.
 */
package com.obdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.obdarix.app.network.SessionManager;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    /**
     * The server's copy of the signed-in account, where sent ratings and synced puffs are checked.
     */
    Store.Account account;
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
        account = AppHost.server.getStore().getAccount("ana@example.com");
        prefs = SessionManager.getUserPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Puffs taken today (on the server, as synced), then the app opened: the count arms the prompt. */
    Activity puffAndOpen(int puffs) {
        AppHost.serverPuffs("ana@example.com", puffs);
        // Removing dayPuffs means the day's count is not taken from an earlier value stored on the
        // phone.
        prefs.edit().remove("dayPuffs").apply();
        AppHost.launch();
        // The first launch only syncs; once knowsCig equals the server's puff count, the second
        // launch sees the full count and can show the prompt.
        AppHost.waitFor(() -> prefs.getInt("knowsCig", 0) == account.puffs.size());
        return AppHost.launch();
    }

    /** The next activity started with the action (the drawer also asks to enable Bluetooth). */
    static Intent started(Activity activity, String action) {
        Intent intent;
        // Activities are taken in start order until one carries the action, so the Bluetooth
        // request and any others before it are passed over.
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    static Dialog answer(int button) {
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("Do you like Obdarix?", ((android.widget.TextView) prompt.findViewById(R.id.dialog_main)).getText().toString());
        // Idling after the click lets any follow-up dialog appear, so the latest dialog returned
        // is that follow-up.
        prompt.findViewById(button).performClick();
        AppHost.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void laterIsSentAndThePromptDoesNotComeBack() {
        Activity drawer = puffAndOpen(3);
        // This count is the baseline: neither the pause and resume nor the later open may add a
        // dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        // the drawer paused and resumed with the prompt open keeps the one prompt
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(drawer);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(drawer);
        AppHost.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // button3 is the later answer.
        answer(R.id.button3);
        AppHost.waitFor(() -> account.ratings.size() == 1);
        // The record holds the answer slug and, as a string, the puff count that triggered the
        // prompt: 3.
        assertEquals("{\"rate_slug\":\"later\",\"nb_trigger_puffs\":\"3\"}", account.ratings.get(0).toString());

        // After a later answer, opening again with 2 puffs must show no new prompt.
        puffAndOpen(2);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void likeOpensTheStore() {
        Activity drawer = puffAndOpen(5);
        // button1 leads to a follow-up dialog whose positive button opens the store listing for
        // the app's package.
        Dialog like = answer(R.id.button1);
        ((android.support.v7.app.AlertDialog) like).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("market://details?id=com.obdarix.app", started(drawer, Intent.ACTION_VIEW).getDataString());
        AppHost.waitFor(() -> account.ratings.size() == 1);
        assertEquals("like", account.ratings.get(0).get("rate_slug").getAsString());
    }

    @Test
    public void dislikeOffersAMailToSupport() {
        Activity drawer = puffAndOpen(4);
        // button2 leads to a follow-up whose positive button opens a chooser; the mail intent is
        // carried in its EXTRA_INTENT.
        Dialog dislike = answer(R.id.button2);
        ((android.support.v7.app.AlertDialog) dislike).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        Intent mail = started(drawer, Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The data string is passed as the failure message, so a mismatch shows the actual URI.
        assertTrue(mail.getDataString(), mail.getDataString().startsWith("mailto:support@vendor.example?subject=What%20can%20we%20improve%3F"));
        AppHost.waitFor(() -> account.ratings.size() == 1);
        assertEquals("dislike", account.ratings.get(0).get("rate_slug").getAsString());
    }
}
