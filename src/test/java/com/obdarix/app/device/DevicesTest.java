/*
 * Tests the saved-device list and the restoring of devices at login, through helpers that the
 * other device tests also call. saveDevice stores a device the way pairing does and waits for both
 * the local row and its server id. The list test swipes a row away and undoes it through the
 * snackbar, checking the local store and the server each time. The login test pairs two devices on
 * the server under a second account and checks that only the one tied to this phone's identifiers
 * is restored.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obdarix.app.AppHost;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** A device paired earlier: saved as the app saves it (local row, then the server's id). */
    static Device saveDevice(long user, String mac, String name, int protocol) {
        DeviceSyncTask.enqueueSave(new DeviceBuilder(mac, user).withFirmware(AppUtils.formatVersionPrefix(protocol)).withName(name).withHardware("1.2")
                .withBattery(90).withAlarm(new Alarm(15)).build());
        DeviceStore store = new DeviceStore(RuntimeEnvironment.getApplication());
        // Polls until the row exists and its server id has been written back; returning earlier
        // could give a Device with a null ext id.
        AppHost.waitFor(() -> store.exists(user, mac) && store.findByMacAndUser(mac, user).getExtId() != null);
        return store.findByMacAndUser(mac, user);
    }

    /**
     * Simulates a horizontal fling by sending events to the row's parent list. It sends a down at
     * x = 10, then ten moves every 40 px up to x = 400 with event times t + 10 to t + 100 ms (x /
     * 4), then an up at x = 400 at t + 100. The main looper is then advanced two seconds so the
     * swipe's delayed work runs before the caller checks results.
     */
    static void swipe(View row) {
        View list = (View) row.getParent();
        long t = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 40; x <= 400; x += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + x / 4, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The user opens the app and the device drawer from the toolbar's device button. */
    static Activity openDeviceDrawer() {
        Activity drawer = AppHost.launch();
        shadowOf(drawer).clickMenuItem(R.id.action_device);
        AppHost.frames(drawer, 1000);
        return drawer;
    }

    @Test
    public void listFromTheDrawerDeletesAndUndoesWithTheServer() throws Exception {
        long user = AppHost.signIn("ana@example.com");
        Device device = saveDevice(user, "C0:FF:EE:00:00:01", "My pen", 34);
        Activity drawer = openDeviceDrawer();
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains("My pen"));
        drawer.findViewById(R.id.drawer_devices).performClick();
        Activity devices = AppHost.follow(drawer, DevicesActivity.class);
        AppHost.waitFor(() -> AppHost.screenText(devices).contains("My pen"));
        String text = AppHost.screenText(devices);
        // The full screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(text, text.contains("Hardware: 1.2") && text.contains("Disconnected"));

        RecyclerView list = (RecyclerView) devices.findViewById(R.id.recycler);
        swipe(list.getChildAt(0));
        DeviceStore store = new DeviceStore(devices);
        // Deletion is checked on both sides: the local row is gone and the server lists no
        // devices.
        AppHost.waitFor(() -> !store.exists(user, device.getAddress()) && ObdarixApi.getService().getDevices().isEmpty());
        AppHost.waitFor(() -> AppHost.screenText(devices).contains("Device removed"));

        // The snackbar action is the undo; it must bring back both the local row and the server
        // entry, with the original name.
        devices.findViewById(android.support.design.R.id.snackbar_action).performClick();
        AppHost.waitFor(() -> store.exists(user, device.getAddress()) && ObdarixApi.getService().getDevices().size() == 1);
        assertEquals("My pen", ObdarixApi.getService().getDevices().get(0).name);
        assertTrue(AppHost.screenText(devices).contains("My pen"));
    }

    /**
     * Registers a device on the server through device/add.json for the given terminal and Android
     * id. Its limit_puffs of 25 is the value the restored alarm is later checked against.
     */
    static void pairOnServer(String token, String terminal, String androidId, String mac, String name) throws Exception {
        AppHost.post(token, "device/add.json", "terminal_uuid", terminal, "android_id", androidId, "unique_id", mac,
                "name", name, "firmware_version", "2.2", "product_version", "1.2", "nicotine_level_mgml", "12",
                "variable_voltage_mv", "3300", "variable_power_mw", "0", "limit_puffs", "25", "power_saving", "92", "max_temperature", "200");
    }

    @Test
    public void devicesPairedWithThisPhoneAreRestoredAtLogIn() throws Exception {
        // addAccount's result is split on the colon: index 0 is parsed as the user id and index 1
        // is passed as the token for the server posts.
        String[] bob = AppHost.server.getStore().addAccount("bob@example.com", AppUtils.sha256Hex("pw1234"), "Bob", "FR").split(":");
        // A fixed ANDROID_ID makes the phone's DeviceInfoProvider report a known id, which the
        // first pairing uses to tie its device to this phone.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "5e7a0c1d2b3f4a69");
        DeviceInfoProvider phone = ObdarixApp.getInstance().getDeviceInfoProvider();
        pairOnServer(bob[1], phone.getTerminalAddress(), phone.getAndroidId(), "C0:FF:EE:00:00:02", "Bob's pen");
        // Paired with a different terminal and Android id, so this device must not be restored.
        pairOnServer(bob[1], "other-phone", "other-id", "C0:FF:EE:00:00:03", "Other pen");

        Activity login = AppHost.launch();
        login.findViewById(R.id.login_email_button).performClick();
        // The email login screen is started for a result. The test starts it itself and later
        // hands its result back to the login activity.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        Activity form = AppHost.start(request);
        ((EditText) form.findViewById(R.id.login_email)).setText("bob@example.com");
        ((EditText) form.findViewById(R.id.login_password)).setText("pw1234");
        shadowOf(form).clickMenuItem(R.id.action_accept);
        AppHost.waitFor(form::isFinishing);
        shadowOf(login).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());

        long id = Long.parseLong(bob[0]);
        DeviceStore store = new DeviceStore(login);
        AppHost.waitFor(() -> store.exists(id, "C0:FF:EE:00:00:02"));
        Device restored = store.findByMacAndUser("C0:FF:EE:00:00:02", id);
        assertEquals("Bob's pen", restored.getName());
        assertEquals(25, restored.getAlarm().getValue());
        // Only the pen paired with this phone ends up stored for the user.
        assertEquals(1, store.findAllForUser(id).size());
    }
}
