package com.obdarix.app.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;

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
        System.clearProperty("obdarix.localFirmware");
        AppHost.stopServer();
    }

    static Fragment shown(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void newerReleaseIsOfferedDownloadedAndTransferred() throws Exception {
        PuffDevice pen = new PuffDevice("Smokio eCig", MAC, 33);
        Activity drawer = DeviceDetailTest.connectedDrawer(user, pen);
        DeviceRadio.waitFor(() -> shown(drawer, "bleDialog") instanceof FirmwareUpdateDialog);
        AddDeviceTest.press(drawer, R.id.button1);
        Activity update = AppHost.follow(drawer, FirmwareActivity.class);
        DeviceRadio.waitFor(() -> AppHost.screenText(update).contains("%"));
        DeviceRadio.waitFor(() -> shown(update, "success") instanceof FirmwareSuccessDialog || shown(update, "failure") != null);
        assertTrue(shown(update, "success") instanceof FirmwareSuccessDialog);
        byte[] image = new URL(AppHost.server.getBaseUrl() + "firmware/v22B-150708.bin").openStream().readAllBytes();
        assertArrayEquals(image, pen.image);
    }
}
