/*
 * Robolectric test of the detail screen for a connected device. connectedDrawer saves the device
 * if it is missing, puts it in range, opens the drawer and waits until it is authenticated and
 * shown as connected. The test then reads values from the device, renames it locally and on the
 * server, opens help, resets the device and waits for the app to reconnect.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.DeviceRadio;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.tutorial.TakeCareActivity;
import com.obdarix.stub.device.PuffDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceDetailTest {

    static final String MAC = "C4:BE:84:00:00:31";
    long user;

    @Before
    public void setUp() throws Exception {
        DeviceRadio.setUp(true);
        AppHost.startServer();
        user = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** A saved device in range; the app connects it on start, and the user opens the device drawer. */
    static Activity connectedDrawer(long user, PuffDevice pen) {
        // Saves only when missing so a test can save its own record first; the pen's version is
        // stored with it.
        if (!new DeviceStore(RuntimeEnvironment.getApplication()).exists(user, pen.address)) {
            DevicesTest.saveDevice(user, pen.address, "My pen", pen.version);
        }
        DeviceRadio.add(pen);
        Activity drawer = DevicesTest.openDeviceDrawer();
        // Waits for both the device's authentication and the drawer text, since either can come
        // first.
        DeviceRadio.waitFor(() -> pen.authenticated && AppHost.screenText(drawer).contains("Connected"));
        return drawer;
    }

    @Test
    public void connectedDeviceFromTheListIsRenamedAndReset() throws Exception {
        PuffDevice pen = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        pen.puff(60, 1500);
        Activity drawer = connectedDrawer(user, pen);
        drawer.findViewById(R.id.drawer_devices).performClick();
        Activity devices = AppHost.follow(drawer, DevicesActivity.class);
        DeviceRadio.waitFor(() -> AppHost.screenText(devices).contains("Connected"));
        RecyclerView list = (RecyclerView) devices.findViewById(R.id.recycler);
        list.getChildAt(0).performClick();
        Activity detail = AppHost.follow(devices, DeviceDetailActivity.class);
        PreferenceFragment prefs = (PreferenceFragment) detail.getFragmentManager().findFragmentById(R.id.container);
        // The impedance summary fills only after it is read from the pen, so the test waits for
        // it.
        DeviceRadio.waitFor(() -> "1.8 m\u03a9".equals(String.valueOf(prefs.findPreference("impedance").getSummary())));
        assertEquals("1.2", prefs.findPreference("hardware").getSummary());
        assertEquals("My pen", prefs.findPreference("name").getSummary());

        // Renames through the preference's edit dialog and its positive button.
        AppHost.clickPreference(detail, "name");
        ((EditTextPreference) prefs.findPreference("name")).getEditText().setText("Desk pen");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        DeviceStore store = new DeviceStore(detail);
        // The rename must reach both the local store and the server.
        AppHost.waitFor(() -> "Desk pen".equals(store.findByMacAndUser(MAC, user).getName())
                && "Desk pen".equals(ObdarixApi.getService().getDevices().get(0).name));

        AppHost.clickPreference(detail, "help");
        // Help opens TakeCareActivity.
        Intent help = shadowOf(detail).getNextStartedActivity();
        assertEquals(TakeCareActivity.class.getName(), help.getComponent().getClassName());

        detail.findViewById(R.id.device_reset).performClick();
        AppHost.idle();
        // Confirms the reset, after which the pen's log must show the fff3:80 exchange.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        DeviceRadio.waitFor(() -> pen.log.contains("fff3:80"));
        String done = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_secondary)).getText().toString();
        assertTrue(done, done.contains("restarting"));
        // The detail screen closes after the reset, and the app then reconnects to the pen.
        DeviceRadio.waitFor(detail::isFinishing);
        DeviceRadio.waitFor(() -> BleManager.getInstance(RuntimeEnvironment.getApplication()).isConnected());
    }
}
