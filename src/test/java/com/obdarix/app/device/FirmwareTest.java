/*
 * Runs firmware updates end to end against a simulated pen. The drawer offers an update in a
 * dialog, accepting it opens FirmwareActivity, and the image that reaches the pen is compared byte
 * for byte with the expected file. The second test also covers a transfer cut off by a disconnect,
 * and a retry that uses a bundled asset picked from a list. Helpers look up the shown dialogs by
 * fragment tag and read the progress label.
 */
package com.obdarix.app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.ble.DeviceRadio;
import com.obdarix.stub.device.PuffDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class FirmwareTest {

    static final String MAC = "C4:BE:84:00:00:51";
    long user;

    @Before
    public void setUp() throws Exception {
        DeviceRadio.setUp(true);
        AppHost.startServer();
        user = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so clearing obdarix.localFirmware keeps the
        // bundled-image mode from carrying into later tests.
        System.clearProperty("obdarix.localFirmware");
        AppHost.stopServer();
    }

    static Fragment shown(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Parses a label such as "57 %" into 57 and returns -1 for any other text. Polling before any
     * progress appears therefore gives -1 instead of throwing NumberFormatException.
     */
    static int percent(Activity update) {
        String text = ((TextView) update.findViewById(R.id.firmware_percent)).getText().toString();
        return text.endsWith(" %") ? Integer.parseInt(text.substring(0, text.length() - 2)) : -1;
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndTransferred() throws Exception {
        PuffDevice pen = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 33);
        Activity drawer = DeviceDetailTest.connectedDrawer(user, pen);
        // With this pen, the drawer is expected to offer a FirmwareUpdateDialog under the
        // bleDialog tag.
        DeviceRadio.waitFor(() -> shown(drawer, "bleDialog") instanceof FirmwareUpdateDialog);
        AddDeviceTest.press(drawer, R.id.button1);
        Activity update = AppHost.follow(drawer, FirmwareActivity.class);
        DeviceRadio.waitFor(() -> percent(update) >= 50);
        // Waits for either outcome, so a failed transfer ends the wait and the next assertion
        // reports it instead of a timeout.
        DeviceRadio.waitFor(() -> shown(update, "success") instanceof FirmwareSuccessDialog || shown(update, "failure") != null);
        assertTrue(shown(update, "success") instanceof FirmwareSuccessDialog);
        // The expected bytes are downloaded from the server's firmware URL.
        byte[] image = new URL(AppHost.server.getBaseUrl() + "firmware/v22B-150708.bin").openStream().readAllBytes();
        assertArrayEquals(image, pen.image);
    }

    @Test
    public void deviceNeedingBondIsOfferedTheUpdateAndAfterAFailureTheSpeedAndBundledImage() throws Exception {
        PuffDevice pen = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio", MAC, 34));
        DevicesTest.saveDevice(user, MAC, "My pen", 34);
        Activity drawer = AppHost.launch();
        DeviceRadio.waitFor(() -> shown(drawer, "bleDialog") instanceof FirmwareDialogFragment);
        AddDeviceTest.press(drawer, R.id.button1);
        Activity first = AppHost.follow(drawer, FirmwareActivity.class);
        DeviceRadio.waitFor(() -> percent(first) > 0);
        first.onBackPressed();
        AppHost.idle();
        // Pressing back during a transfer asks for confirmation instead of closing.
        assertTrue(shown(first, "back") instanceof FirmwareCloseDialog);
        pen.disconnect();
        // Losing the pen while the confirmation is up replaces it with the error dialog, after
        // which the back dialog is no longer found.
        DeviceRadio.waitFor(() -> shown(first, "failure") instanceof FirmwareErrorDialog);
        assertNull(shown(first, "back"));
        first.findViewById(R.id.firmware_close).performClick();
        assertTrue(first.isFinishing());

        // From here on, bundled firmware is used, and the retry starts with a speed dialog and
        // then a list of images.
        System.setProperty("obdarix.localFirmware", "true");
        DeviceRadio.waitFor(() -> shown(drawer, "bleDialog") instanceof FirmwareDialogFragment);
        AddDeviceTest.press(drawer, R.id.button1);
        Activity second = AppHost.follow(drawer, FirmwareActivity.class);
        DeviceRadio.waitFor(() -> shown(second, "FwSpeed") != null);
        ((AlertDialog) ((DialogFragment) shown(second, "FwSpeed")).getDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        DeviceRadio.waitFor(() -> shown(second, "ChooseFirmwareDialog") != null);
        ListView list = ((AlertDialog) ((DialogFragment) shown(second, "ChooseFirmwareDialog")).getDialog()).getListView();
        // Picks the third list entry (position 2, id 2); the image the pen receives must equal the
        // v22B-150708.bin asset.
        list.performItemClick(list.getChildAt(2), 2, 2);
        DeviceRadio.waitFor(() -> shown(second, "success") instanceof FirmwareSuccessDialog);
        assertArrayEquals(second.getAssets().open("v22B-150708.bin").readAllBytes(), pen.image);
    }
}
