/*
 * Checks what the app does with pushed messages and with its terminal parameters, for a user
 * signed in against the host server. push() builds a message intent, resolves the service the
 * manifest declares for it and runs that service once. It then waits for the notification, which
 * the tests check for texts, alert defaults and the intent it opens. Two more tests cover Android
 * ID change detection and the push token and terminal info sent at launch after the OS version
 * changed.
 */
package com.obdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.obdarix.app.network.SessionManager;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Notifications are read back through Robolectric's shadow of this manager.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Delivers a pushed message to the service the manifest names for it; returns what it shows. */
    @SuppressWarnings("unchecked")
    private Notification push(String... extras) throws Exception {
        // Clearing first means that only this push can produce the notification under id 1;
        // otherwise the wait below could return an earlier one at once.
        notifications.cancelAll();
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // Extras come as alternating key and value, so i steps by two: ("view", "friend") puts
        // view=friend.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // The service is found by action and package, so the test runs whatever class the manifest
        // registers for this action.
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        Robolectric.buildService((Class<? extends Service>) Class.forName(service), intent).create().startCommand(0, 1);
        AppHost.waitFor(() -> shadowOf(notifications).getNotification(1) != null);
        return shadowOf(notifications).getNotification(1);
    }

    private static Intent opened(Notification n) {
        // A content intent can carry several saved intents; the last one is the screen that opens
        // on top, so that is the one returned.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    @Test
    public void notificationOpensTheScreenItNames() throws Exception {
        // The friend view opens that user's profile, with the user_id extra parsed into the long
        // ProfId: "7" becomes 7L.
        Intent friend = opened(push("message_notif", "Bob follows you", "view", "friend", "user_id", "7"));
        assertEquals("com.obdarix.app.profile.TeamProfileActivity", friend.getComponent().getClassName());
        assertEquals(7L, friend.getLongExtra("ProfId", 0));
        Intent benefits = opened(push("message_notif", "A new benefit", "view", "benefits"));
        // The benefits intent is actually started, to show it lands on the benefits section.
        assertEquals("BenefitsFragment", AppHost.section(AppHost.start(benefits)));
        Intent other = opened(push("message_notif", "Hello"));
        // A message with no view extra opens ConnectActivity.
        assertEquals(ConnectActivity.class.getName(), other.getComponent().getClassName());
    }

    @Test
    public void notificationTextsAndAlertsFollowMessageAndPrefs() throws Exception {
        // #first_name# is filled from the first_name extra in both title and subtitle, while
        // #age#, which has no matching extra, is left as written.
        Notification n = push("message_notif", "raw", "title", "#first_name# follows you", "subtitle", "#first_name# #age# today", "first_name", "Bob");
        assertEquals("Bob follows you", shadowOf(n).getContentTitle().toString());
        assertEquals("Bob #age# today", shadowOf(n).getBigText().toString());
        assertEquals("Bob #age# today", shadowOf(n).getContentText().toString());
        // Masking keeps only the sound and vibrate bits, so other defaults do not affect the
        // check; with default prefs both are on.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
        // With notif_sound off, the next push must keep vibrate and lose sound.
        SessionManager.getUserPreferences(app).edit().putBoolean("notif_sound", false).apply();
        n = push("message_notif", "raw", "title", "only a title");
        // With a title but no subtitle, the app's name is shown as the title and message_notif's
        // raw value as the text.
        assertEquals("Obdarix", shadowOf(n).getContentTitle().toString());
        assertEquals("raw", shadowOf(n).getContentText().toString());
        assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & (Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE));
    }

    @Test
    public void aChangedAndroidIdIsSeenOnTheNextCheck() {
        TerminalParamsChecker checker = new TerminalParamsChecker(app, ObdarixApp.getInstance().getDeviceInfoProvider());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "first");
        // The first check records the current ID and reports it unchanged. The change to "second"
        // is reported once, and the next check, having stored "second", reports unchanged again.
        assertTrue(checker.isAndroidIdUnchanged());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "second");
        assertFalse(checker.isAndroidIdUnchanged());
        assertTrue(checker.isAndroidIdUnchanged());
    }

    @Test
    public void startSendsPushTokenAndTerminalUpdateAfterOsUpdate() throws Exception {
        int build = ObdarixApp.getInstance().getDeviceInfoProvider().getAppBuild();
        // Storing the current app build with an older OS version makes the OS the only change the
        // launch can see.
        app.getSharedPreferences("terminal_params", 0).edit().putString("last_os_version", "4.4").putInt("last_app_build", build).apply();
        AppHost.launch();
        Store.Account account = AppHost.server.getStore().getAccount("ana@example.com");
        // The token comes from the same InstanceID the app registers with, so it is the value the
        // server must have received.
        String token = com.google.android.gms.iid.InstanceID.getInstance(app).getToken(AppConstants.GOOGLE_PROJECT_ID, "GCM");
        // The token and the terminal info are awaited as separate conditions, and either may sit
        // on any of the account's terminals.
        AppHost.waitFor(() -> account.terminals.values().stream().anyMatch(t -> token.equals(t.pushToken)));
        AppHost.waitFor(() -> account.terminals.values().stream().anyMatch(t -> t.info != null));
        Store.Terminal terminal = account.terminals.values().stream().filter(t -> t.info != null).findFirst().get();
        assertEquals(Build.VERSION.RELEASE, terminal.info.get("os_version").getAsString());
        assertEquals(build, terminal.info.get("app_build").getAsInt());
        // After sending, the stored OS version matches the running one.
        assertEquals(Build.VERSION.RELEASE, app.getSharedPreferences("terminal_params", 0).getString("last_os_version", null));
    }
}
