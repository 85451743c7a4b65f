/*
 * Drives the settings screens against the test server account. open() starts SubPreferenceActivity
 * with a key naming the sub-screen, and userPrefs() returns the signed-in user's preferences,
 * where the switches are cached under notif_ and privacy_ keys. The tests check that settings home
 * loads server values and opens each sub-screen, and that notification changes are sent on leaving
 * while privacy changes are sent at once. They also check that the support walkthrough returns to
 * home and that a Bluetooth error dialog leads to support.
 */
package com.obdarix.app.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ble.GattStatusEvent;
import com.obdarix.app.network.SessionManager;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Store.Account account;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
        account = AppHost.server.getStore().getAccount("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private static Activity open(String key) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPreferenceActivity.class).putExtra("preference", key);
        return AppHost.start(intent);
    }

    private static SharedPreferences userPrefs() {
        return SessionManager.getUserPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeFetchesSettingsAndOpensEachScreen() {
        // Server values are set to false so that only a fetch can turn the cached prefs false.
        account.notif.put("team", false);
        account.privacy.put("info", false);
        // The server reports 1.10 while the app shows 1.0, so the update notice is expected.
        AppHost.server.getStore().appVersion = "1.10";
        DrawerActivity drawer = AppHost.open(R.id.drawer_settings);
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains("Version: 1.0\nA newer version is available."));
        // getBoolean defaults to true here, so the check passes only once the fetched false values
        // are stored.
        AppHost.waitFor(() -> !userPrefs().getBoolean("notif_team", true) && !userPrefs().getBoolean("privacy_info", true));
        String[] keys = {"screen_features", "screen_notifs", "screen_privacy", "screen_about", "screen_support"};
        String[] titles = {"Features", "Notifications", "Privacy", "About", "Support"};
        // keys and titles are paired by index.
        for (int i = 0; i < keys.length; i++) {
            AppHost.clickPreference(drawer, keys[i]);
            Activity screen = AppHost.start(shadowOf(drawer).getNextStartedActivity());
            assertEquals(titles[i], screen.getTitle().toString());
        }
        // Linked apps opens its own activity rather than a sub-screen, so only the target class is
        // checked.
        AppHost.clickPreference(drawer, "screen_apps");
        assertEquals(LinkedAppsActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationSwitchesLoadFromPrefsAndAreSentOnLeaving() {
        userPrefs().edit().putBoolean("notif_team", false).apply();
        // Built through a controller so the test can pause and stop the screen, which is when
        // notification changes are sent.
        ActivityController<SubPreferenceActivity> controller = Robolectric.buildActivity(
                SubPreferenceActivity.class, new Intent().putExtra("preference", "screen_notifs")).setup();
        Activity screen = controller.get();
        TwoStatePreference team = (TwoStatePreference)
                ((PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.container)).findPreference("notif_team");
        // The switch takes its state from prefs, so the false stored before setup must show as
        // unchecked.
        AppHost.waitFor(() -> !team.isChecked());
        AppHost.clickPreference(screen, "notif_activity");
        // Leaving sends the switches: activity becomes false, team keeps its stored false and
        // benefits stays true.
        controller.pause().stop();
        AppHost.waitFor(() -> !account.notif.get("activity"));
        assertFalse(account.notif.get("team"));
        assertTrue(account.notif.get("benefits"));
    }

    @Test
    public void privacySwitchIsSentWhenChanged() {
        Activity screen = open("screen_privacy");
        // The privacy change is sent while the screen stays open, and the other two privacy values
        // remain true.
        AppHost.clickPreference(screen, "privacy_benefits");
        AppHost.waitFor(() -> !account.privacy.get("benefits"));
        assertTrue(account.privacy.get("info") && account.privacy.get("activity"));
    }

    @Test
    public void supportWalkthroughReturnsToTheHomeSection() {
        DrawerActivity drawer = AppHost.open(R.id.drawer_settings);
        AppHost.clickPreference(drawer, "screen_support");
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        Activity support = AppHost.start(intent);
        // The walkthrough entry clears the walk flag and finishes the support screen at once.
        AppHost.clickPreference(support, "support_walkthrough");
        assertTrue(support.isFinishing());
        assertFalse(userPrefs().getBoolean("walk", true));
        // Handing support's result to the drawer switches the drawer back to the home section.
        shadowOf(drawer).receiveResult(intent, shadowOf(support).getResultCode(), null);
        AppHost.idle();
        assertEquals("HomeFragment", AppHost.section(drawer));
    }

    @Test
    public void bluetoothErrorDialogOpensSupport() {
        DrawerActivity drawer = (DrawerActivity) AppHost.launch();
        // Posting a GATT status event on the default EventBus makes the drawer show the dialog
        // tagged bleDialog.
        de.greenrobot.event.EventBus.getDefault().post(new GattStatusEvent(133));
        AppHost.idle();
        DialogFragment dialog = (DialogFragment) drawer.getFragmentManager().findFragmentByTag("bleDialog");
        // The dialog's third button starts the sub-screen activity with the support key, which
        // opens with the Support title.
        dialog.getDialog().findViewById(R.id.button3).performClick();
        AppHost.idle();
        Intent next = shadowOf(drawer).getNextStartedActivity();
        assertEquals("screen_support", next.getStringExtra("preference"));
        assertEquals("Support", AppHost.start(next).getTitle().toString());
    }
}
