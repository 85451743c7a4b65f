/*
 * Robolectric tests of adding a device: DeviceRadio puts PuffDevices in range, AppHost runs a
 * server with a signed-in user, and each test drives the screens and Bluetooth dialogs. The tests
 * then wait on radio, store or server conditions. They cover adding from the device list, adding
 * from the sign-up question with several devices near, and a device that will not connect.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ble.DeviceRadio;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.stub.device.PuffDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {

    static final String MAC = "C4:BE:84:00:00:21";
    long user;

    @Before
    public void setUp() throws Exception {
        // The radio is set up before the app starts so the adapter is on when the app first looks.
        DeviceRadio.setUp(true);
        AppHost.startServer();
        // The returned user id is the key under which DeviceStore keeps the user's devices.
        user = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    static Fragment dialog(Activity activity) {
        // The Bluetooth dialogs are shown under the tag "bleDialog"; null means none is shown.
        return activity.getFragmentManager().findFragmentByTag("bleDialog");
    }

    /** Taps a button of the Bluetooth dialog on screen (R.id.button1 positive, button2 negative). */
    static void press(Activity activity, int button) {
        ((DialogFragment) dialog(activity)).getDialog().findViewById(button).performClick();
        // Idling after the click lets the dialog's result reach the activity before the test
        // checks it.
        AppHost.idle();
    }

    /** Opens the next screen while the server waits (as a network would) until it is up. */
    static Activity openHoldingServer(Activity from, Class<? extends Activity> type) {
        // Holding the server store's monitor while the activity starts makes any server work that
        // locks the same store wait until follow returns.
        synchronized (AppHost.server.getStore()) {
            return AppHost.follow(from, type);
        }
    }

    @Test
    public void deviceAddedFromTheListIsSavedWithTheServersValues() throws Exception {
        PuffDevice pen = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34));
        // Paired before on another phone: the server knows its name and nicotine level.
        ObdarixApi.getService().postDevice("other", "other", "3.4", "Ana's pen", "1.2", MAC, 18, 3300, 0, false, 0, "90", 200);

        Activity drawer = DevicesTest.openDeviceDrawer();
        drawer.findViewById(R.id.drawer_devices).performClick();
        Activity devices = AppHost.follow(drawer, DevicesActivity.class);
        AppHost.waitFor(() -> AppHost.screenText(devices).contains("No device yet"));
        devices.findViewById(R.id.emptyText).performClick();
        // Opening the add screen starts the scan and connection.
        Activity add = openHoldingServer(devices, AddObdarixActivity.class);

        DeviceRadio.waitFor(() -> dialog(add) instanceof CountdownDialog);
        // Waits until the pen's log records the fff3:19 exchange before accepting.
        DeviceRadio.waitFor(() -> pen.log.contains("fff3:19"));
        press(add, R.id.button1);
        assertTrue(dialog(add) instanceof NicotineDialogFragment);
        SeekBar level = (SeekBar) ((DialogFragment) dialog(add)).getDialog().findViewById(R.id.dialog_nicotine_bar);
        // The nicotine dialog is prefilled with 18 from the server record.
        assertEquals(18, level.getProgress());
        level.setProgress(12);
        press(add, R.id.button1);

        DeviceStore store = new DeviceStore(add);
        // Finishing alone is not enough; the local row must have a server id and the server must
        // already hold the new level of 12.
        DeviceRadio.waitFor(() -> add.isFinishing() && store.exists(user, MAC) && store.findByMacAndUser(MAC, user).getExtId() != null
                && ObdarixApi.getService().getDevices().get(0).nicotineLevelMgMl == 12);
        Device saved = store.findByMacAndUser(MAC, user);
        assertEquals("Ana's pen", saved.getName());
        assertEquals(12, saved.getNicotine());
        assertEquals("2.2", saved.getFirmwareVersion());
        assertEquals("1.2", saved.getHardwareVersion());
        // The local row points at the server's existing record.
        assertEquals(ObdarixApi.getService().getDevices().get(0).id, (long) saved.getExtId());
        assertTrue(pen.authenticated);
    }

    @Test
    public void firstDeviceFromTheSignUpQuestionSkipsSavedOnesAndAsksWhenSeveralAreNear() throws Exception {
        // A device already saved for this user is in range too, and the flow must skip it.
        Device old = DevicesTest.saveDevice(user, "C4:BE:84:00:00:01", "Old pen", 34);
        DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", old.getAddress(), 34));
        PuffDevice pen = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 22));
        PuffDevice other = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", "C4:BE:84:00:00:22", 22));
        // hasObdarix false makes launch open the sign-up question.
        RuntimeEnvironment.getApplication().getSharedPreferences("Obdarix", 0).edit().putBoolean("hasObdarix", false).commit();
        Activity question;
        synchronized (AppHost.server.getStore()) {
            question = AppHost.launch();
        }
        assertEquals(AddObdarixSignUpActivity.class, question.getClass());
        question.findViewById(R.id.profile_yes).performClick();

        // With two unsaved devices near, the app asks; other is taken out of range before the
        // answer so only pen remains.
        DeviceRadio.waitFor(() -> dialog(question) instanceof PictureDialogFragment);
        DeviceRadio.remove(other);
        press(question, R.id.button1);
        DeviceRadio.waitFor(() -> dialog(question) instanceof NicotineDialogFragment);
        press(question, R.id.button1);

        assertEquals(DrawerActivity.class, AppHost.follow(question, DrawerActivity.class).getClass());
        DeviceStore store = new DeviceStore(question);
        AppHost.waitFor(() -> store.exists(user, MAC) && store.findByMacAndUser(MAC, user).getExtId() != null
                && AppHost.server.getStore().getAccount("ana@example.com").smoker.hasObdarix);
        assertEquals("1.6", store.findByMacAndUser(MAC, user).getFirmwareVersion());
        // The old device plus the new one.
        assertEquals(2, store.findAllForUser(user).size());
        // The removed device was never connected.
        assertFalse(other.isLinked());
    }

    @Test
    public void deviceThatDoesNotAnswerTimesOutAndIsDroppedWhenTheUserSaysNo() {
        PuffDevice pen = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34));
        // The pen refuses connections, so the first attempt ends in the "Connection lost" dialog.
        pen.connectable = false;
        Activity add = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), AddObdarixActivity.class));
        DeviceRadio.waitFor(() -> dialog(add) instanceof PictureDialogFragment);
        assertEquals("Connection lost", ((TextView) ((DialogFragment) dialog(add)).getDialog().findViewById(R.id.dialog_main)).getText().toString());
        // Connections are allowed again before retrying with the positive button.
        pen.connectable = true;
        press(add, R.id.button1);
        DeviceRadio.waitFor(() -> dialog(add) instanceof CountdownDialog);
        // The negative button at the countdown drops the device: it is disconnected, the screen
        // stays open and nothing is saved.
        press(add, R.id.button2);
        DeviceRadio.waitFor(() -> !pen.isLinked());
        assertFalse(add.isFinishing());
        assertFalse(new DeviceStore(add).exists(user, MAC));
    }
}
