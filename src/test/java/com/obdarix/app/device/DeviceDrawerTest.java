/*
 * Drives the device drawer with a simulated pen through alarm and mode changes, and checks that
 * each change reaches both the pen object and the server that AppHost starts. Each test turns the
 * simulated radio on, starts the server and signs in, and tearDown stops the server. The checks
 * poll with DeviceRadio.waitFor until both the pen and the server show the new value, instead of
 * asserting right after the click.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.ble.DeviceRadio;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.stub.device.PuffDevice;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeviceDrawerTest {

    static final String MAC = "C4:BE:84:00:00:41";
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

    /**
     * Reads the first entry of the server's device list, so it assumes only one device is there.
     * It makes a fresh call on every evaluation, which lets waitFor polls see later changes.
     */
    static DeviceResponse onServer() {
        return ObdarixApi.getService().getDevices().get(0);
    }

    @Test
    public void puffAlarmIsSetSwitchedToLightAndRemoved() {
        PuffDevice pen = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        Activity drawer = DeviceDetailTest.connectedDrawer(user, pen);
        TextView alarmButton = (TextView) drawer.findViewById(R.id.drawer_alarm);
        assertTrue(alarmButton.isEnabled());
        alarmButton.performClick();
        Activity alarm = AppHost.follow(drawer, AlarmActivity.class);
        alarm.findViewById(R.id.alarm_button).performClick();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Types the new puff count into the first EditText in the latest dialog's view tree, which
        // is the dialog opened by the alarm button.
        AppHost.first(dialog.getWindow().getDecorView(), EditText.class).setText("40");
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        DeviceRadio.waitFor(() -> pen.alarm == 40 && onServer().limitPuffs == 40);
        assertEquals("40", ((TextView) alarm.findViewById(R.id.alarm_num)).getText().toString());

        alarm.findViewById(R.id.alarm_light).performClick();
        // With the light type chosen, the pen's value becomes 0x8000 + 40 = 32808: the count with
        // bit 15 added. The server keeps the count and only sets alarmType.
        DeviceRadio.waitFor(() -> pen.alarm == 0x8000 + 40 && onServer().alarmType);

        alarm.findViewById(R.id.alarm_remove).performClick();
        // Removing the alarm writes 32767 to both sides, and the count label then shows the
        // infinity sign instead of a number.
        DeviceRadio.waitFor(() -> pen.alarm == 32767 && onServer().limitPuffs == 32767);
        assertEquals("\u221E", ((TextView) alarm.findViewById(R.id.alarm_num)).getText().toString());
    }

    @Test
    public void modesFromTheServerAreAppliedAddedAndDeleted() throws Exception {
        Device saved = DevicesTest.saveDevice(user, MAC, "My pen", 34);
        // The mode is sent to the server before the pen connects, so the drawer can show Evening
        // only by fetching it.
        ObdarixApi.getService().sendModes(saved.getExtId(),
                "[{\"name\":\"Evening\",\"power\":6500,\"temperature\":210,\"alarm_puffs\":30,\"alarm_type\":false}]");
        PuffDevice pen = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        Activity drawer = DeviceDetailTest.connectedDrawer(user, pen);
        DeviceRadio.waitFor(() -> AppHost.screenText(drawer).contains("Evening"));
        drawer.findViewById(R.id.drawer_modes).performClick();
        drawer.findViewById(R.id.modes_card_1).performClick();
        // Applying the first card should push the mode's power and alarm_puffs to the pen and its
        // puff limit to the server.
        DeviceRadio.waitFor(() -> pen.power == 6500 && pen.alarm == 30 && onServer().limitPuffs == 30);

        drawer.findViewById(R.id.drawer_modes_fab).performClick();
        AppHost.idle();
        android.app.AlertDialog add = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        add.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Captured right after the add dialog is confirmed without edits; the new mode's name is
        // expected to equal this short date-time text.
        String now = DateTimeFormat.shortDateTime().print(new DateTime());
        DeviceRadio.waitFor(() -> ObdarixApi.getService().getModes(saved.getExtId()).modes.size() == 2);
        assertTrue(AppHost.screenText(drawer).contains(now));

        // modes_delete_1 removes the Evening mode, so the mode left is the new one named by the
        // timestamp.
        drawer.findViewById(R.id.modes_delete_1).performClick();
        DeviceRadio.waitFor(() -> ObdarixApi.getService().getModes(saved.getExtId()).modes.size() == 1);
        assertEquals(now, ObdarixApi.getService().getModes(saved.getExtId()).modes.get(0).getName());
    }
}
