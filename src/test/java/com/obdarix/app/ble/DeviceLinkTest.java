/*
 * Drives the app's Bluetooth link to a simulated puff device under Robolectric, with the host
 * server and a signed-in user. Each test sets up a PuffDevice, then either saves it and launches
 * through start() or links it directly with connect(). It then waits on the device, the local puff
 * store, the server and the dialogs on screen. Downloads counts finished puff downloads through
 * the default EventBus, so a test can wait for a given number of reads.
 */
package com.obdarix.app.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.data.Puff;
import com.obdarix.app.data.PuffDao;
import com.obdarix.app.device.Alarm;
import com.obdarix.app.device.Device;
import com.obdarix.app.device.DeviceBuilder;
import com.obdarix.app.device.DeviceResponse;
import com.obdarix.app.device.DeviceStore;
import com.obdarix.app.device.DeviceSyncTask;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.util.AppUtils;
import com.obdarix.stub.device.PuffDevice;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {

    /**
     * Every device in these tests uses this address, which saveDevice and device() also look up.
     */
    static final String MAC = "C4:BE:84:00:00:01";
    /**
     * The id signIn returns; stored puffs and devices are keyed by it.
     */
    long user;
    PuffDao puffs;
    final Downloads downloads = new Downloads();

    /** Counts finished downloads: PuffHandler posts PuffsStoredEvent once the puffs are stored. */
    public static class Downloads {
        /**
         * volatile so each poll in waitFor reads the latest count.
         */
        volatile int count;

        public void onEvent(PuffsStoredEvent event) {
            count++;
        }
    }

    @Before
    public void setUp() throws Exception {
        DeviceRadio.setUp(true);
        AppHost.startServer();
        user = AppHost.signIn("ana@example.com");
        puffs = new PuffDao(RuntimeEnvironment.getApplication());
        // Registering lets onEvent count each PuffsStoredEvent posted while the test runs.
        de.greenrobot.event.EventBus.getDefault().register(downloads);
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The device AddObdarixActivity saved for the user: stored here and paired on the server. */
    private void saveDevice() {
        // The builder gives the fields the add-device screen would save; enqueueSave stores and
        // pairs them without blocking.
        DeviceSyncTask.enqueueSave(new DeviceBuilder(MAC, user).withName("Obdarix").withFirmware("3.4")
                .withHardware("1.2").withNicotine(12).withAlarm(Alarm.createOff()).build());
        // The device counts as paired once its stored copy has an external id from the server, and
        // that id is later used to look up the battery report.
        DeviceRadio.waitFor(() -> device() != null && device().getExtId() != null);
    }

    private Device device() {
        // A new DeviceStore is read on each call, so every check sees the latest stored values.
        return new DeviceStore(RuntimeEnvironment.getApplication()).findByMacAndUser(MAC, user);
    }

    private static BleManager manager() {
        return BleManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private int stored() {
        // Counts only today's puffs, which covers the tests' puffs taken from seconds to minutes
        // ago.
        return puffs.findPuffsForDay(user, new LocalDate()).size();
    }

    /** Saved device, device in range, program started: the drawer with the link coming up. */
    private Activity start(PuffDevice device) {
        // The device is saved before it is put in range and before launch, so the launch finds a
        // saved device it can reach.
        saveDevice();
        DeviceRadio.add(device);
        return AppHost.launch();
    }

    /** The texts of the dialogs on screen. */
    private static String dialogs() {
        StringBuilder out = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are read, since dismissed ones stay in getShownDialogs.
            if (d.isShowing()) out.append(AppHost.screenText(d.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /** Taps the button with this label in each dialog on screen that shows it. */
    private static void click(String label) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs without a button of that label are skipped, so one label can serve several
            // dialogs on screen.
            View button = d.isShowing() ? AppHost.find(d.getWindow().getDecorView(), label) : null;
            if (button != null) button.performClick();
        }
        AppHost.idle();
    }

    @Test
    public void savedDeviceIsFoundAuthenticatedAndItsPuffsReachTheHomeHeader() throws Exception {
        // The radio starts off, so the launch has to ask to enable it; that request is answered
        // yes below.
        DeviceRadio.power(false);
        PuffDevice device = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        // The device clock starts 60 s ahead, and the final wait needs it brought within 2 s of
        // the phone's.
        device.clockOffsetMs = 60000;
        // The first argument is how many seconds ago the puff happened: the first stored timestamp
        // is checked as now minus 120.
        device.puff(120, 2000);
        device.puff(90, 1500);
        device.puff(30, 2500);
        device.twist = 4100;
        device.power = 7200;
        device.alarm = 45;
        device.hwMinor = 5;
        device.turnOff = 7;
        device.batteryMv = 3700;
        // A GPS fix is simulated before launch so the stored puffs carry its latitude.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.85);
        here.setLongitude(2.35);
        here.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);

        Activity home = start(device);
        // The app's background thread is busy while the device's settings arrive.
        CountDownLatch busy = new CountDownLatch(1);
        // The latch holds the background thread until the battery level has arrived, so the
        // device's settings come in while that thread is busy; countDown then releases it.
        ObdarixApp.getInstance().runInBackground(() -> { try { busy.await(); } catch (InterruptedException e) { } });
        DeviceRadio.answerEnableRequest(home, true);
        DeviceRadio.waitFor(() -> manager().getDiscovery() != null && manager().getDiscovery().getBatteryLevel() == 3700);
        busy.countDown();
        TextView header = (TextView) home.findViewById(R.id.home_num_puffs);
        // The link is done when all three puffs are stored, none are left unsynced, the header
        // shows 3 and the device clock is corrected.
        DeviceRadio.waitFor(() -> stored() == 3 && puffs.findUnsynced(user).isEmpty() && "3".equals(header.getText().toString())
                && Math.abs(device.clockOffsetMs) < 2000);

        assertTrue(device.authenticated);
        DeviceSession session = manager().getDiscovery();
        assertEquals(34, session.getProtocolVersion());
        assertEquals(3700, session.getBatteryLevel());
        assertEquals(5, session.getHardwareMinor());
        assertEquals(0x97, session.getPowerSaving());
        List<Puff> stored = puffs.findPuffsForDay(user, new LocalDate());
        // Timestamps are in seconds, and the 3 s tolerance covers the time the link took.
        assertEquals(System.currentTimeMillis() / 1000 - 120, stored.get(0).getTimestamp(), 3.0);
        assertEquals(48.85, stored.get(0).toJsonObject().get("gps_lat").getAsDouble(), 1e-6);
        assertEquals(3, AppHost.server.getStore().getAccount("ana@example.com").puffs.size());
        Device saved = device();
        // The saved device takes the device's twist, power, alarm and battery values, and its
        // hardware version becomes 1.5, using the reported minor 5 instead of the saved 1.2.
        assertEquals("4100 7200 45 1.5 97 3700", saved.getTwist() + " " + saved.getPower() + " " + saved.getAlarm().toRaw()
                + " " + saved.getHardwareVersion() + " " + Integer.toHexString(saved.getTurnOff()) + " " + saved.getBatteryLevel());
        // The settings reach the server in the background, so the test waits for the power value
        // before reading the rest.
        DeviceRadio.waitFor(() -> ObdarixApi.getService().getDevices().get(0).variablePowerMw == 7200);
        DeviceResponse sent = ObdarixApi.getService().getDevices().get(0);
        assertEquals("4100 45 1.5 97", sent.variableVoltageMv + " " + sent.limitPuffs + " " + sent.productVersion + " " + sent.powerSaving);
        DeviceRadio.waitFor(() -> AppHost.server.getStore().getBatteryReport(user, saved.getExtId()) != null);
        assertEquals(4150, AppHost.server.getStore().getBatteryReport(user, saved.getExtId()).get("battery_max_mv").getAsInt());

        // A puff made while linked reaches the header directly, raising it from 3 to 4.
        device.puff(0, 1000);
        DeviceRadio.waitFor(() -> "4".equals(header.getText().toString()));
        device.message(5);
        // The device's message must show on screen as the short-circuit text.
        DeviceRadio.waitFor(() -> AppHost.screenText(home).contains(home.getString(R.string.notification_puff_short_circuit)));
    }

    @Test
    public void v32DeviceTakesTheAppVersionAsAuthAndSendsV2Records() {
        saveDevice();
        PuffDevice device = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 32));
        // The clock starts 100 s behind, and the wait below needs it corrected to within 2 s.
        device.clockOffsetMs = -100000;
        device.twist = 3500;
        // The alarm is set as its raw value and must read back as an equal Alarm.
        device.alarm = new Alarm(30, true).toRaw();
        device.puff(60, 2000);
        device.puff(20, 1000);
        // The link goes directly through the manager, with no activity launched.
        manager().connect(DeviceRadio.remote(device));
        DeviceRadio.waitFor(() -> stored() == 2 && Math.abs(device.clockOffsetMs) < 2000);

        assertTrue(device.authenticated);
        assertEquals(System.currentTimeMillis() / 1000 - 60, puffs.findPuffsForDay(user, new LocalDate()).get(0).getTimestamp(), 3.0);
        assertEquals(3500, manager().getDiscovery().getTwistLevel());
        assertEquals(new Alarm(30, true), manager().getDiscovery().getAlarm());
    }

    /**
     * The legacy clock counts whole seconds and the app takes its offset from the phone's clock
     * when the reading arrives: a pause that takes the arrival into the next second moves every
     * puff by a second. Linking early in a second keeps both in the same second on each read.
     */
    private static void earlyInASecond() throws InterruptedException {
        while (System.currentTimeMillis() % 1000 > 100) Thread.sleep(1);
    }

    @Test
    public void legacyDeviceMemoryReadAgainStoresNoPuffTwice() throws InterruptedException {
        saveDevice();
        PuffDevice device = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 22));
        device.puff(60, 2000);
        device.puff(20, 1000);
        // Each link starts early in a second, for the reason given on earlyInASecond.
        earlyInASecond();
        manager().connect(DeviceRadio.remote(device));
        DeviceRadio.waitFor(() -> downloads.count == 1);
        earlyInASecond();
        // The second link reads the same device memory again.
        manager().connect(DeviceRadio.remote(device));
        DeviceRadio.waitFor(() -> downloads.count == 2);

        // There are still two puffs stored and two on the device, so the second read added no
        // duplicates and cleared nothing.
        assertEquals(2, stored());
        assertEquals(2, device.puffs.size());
    }

    @Test
    public void screenCommandsReachTheDevice() {
        saveDevice();
        PuffDevice device = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34));
        device.puff(30, 1000);
        manager().connect(DeviceRadio.remote(device));
        DeviceRadio.waitFor(() -> downloads.count == 1);
        DeviceSession session = manager().getDiscovery();

        // Each command returns true when issued, and its effect is then awaited in the device's
        // state and log.
        assertTrue(session.applyAlarm(new Alarm(20, true)));
        assertTrue(session.blinkWhite());
        DeviceRadio.waitFor(() -> device.alarm == 20 && device.log.contains("fff3:19"));
        assertTrue(session.turnLightsOff());
        // With auto-reconnect off, the new puff is not downloaded: a second later the device still
        // holds one puff.
        session.setAutoReconnect(false);
        device.puff(0, 1000);
        DeviceRadio.waitFor(() -> device.log.contains("fff3:10"));
        DeviceRadio.pass(1000);
        assertEquals(1, device.puffs.size());
        // Turning auto-reconnect back on brings a second download, so both puffs end up stored.
        session.setAutoReconnect(true);
        DeviceRadio.waitFor(() -> downloads.count == 2 && stored() == 2);
    }

    @Test
    public void gattErrorStopsTheLinkAndShowsTheErrorDialog() {
        PuffDevice device = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        // The device fails with this status; the link must stop, the error dialog must appear, and
        // the state must end disconnected.
        device.failStatus = 137;
        Activity home = start(device);
        DeviceRadio.waitFor(() -> dialogs().contains(home.getString(R.string.dial_messenger_89)) && !device.isLinked());
        assertEquals(ConnectionState.DISCONNECTED, manager().getState());
    }

    @Test
    public void connectionTimeoutOffersAnAdapterRestartThatReconnects() {
        PuffDevice device = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        // The device never accepts the connection, so the link stays in the connecting state until
        // it times out.
        device.connectable = false;
        Activity home = start(device);
        DeviceRadio.waitFor(() -> manager().getState() == ConnectionState.CONNECTING);
        // Forty seconds of simulated time is past the connection timeout, so both the timeout
        // message and the adapter-restart message are shown.
        DeviceRadio.pass(40000);
        assertTrue(dialogs(), dialogs().contains(home.getString(R.string.dial_timeout_msg))
                && dialogs().contains(home.getString(R.string.dial_adapter_msg)));

        // Making the device connectable before OK is tapped lets the restart end in an
        // authenticated link.
        device.connectable = true;
        click(home.getString(android.R.string.ok));
        DeviceRadio.waitFor(() -> manager().isConnected() && device.authenticated);
    }

    @Test
    public void unreadableRecordsOfferAMemoryResetThatClearsTheDevice() {
        PuffDevice device = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        // With corrupt records, two of the five puffs remain on the device and none are stored,
        // and the app offers a memory reset.
        device.corrupt = true;
        for (int i = 0; i < 5; i++) device.puff(100 - i, 1000);
        Activity home = start(device);
        DeviceRadio.waitFor(() -> dialogs().contains(home.getString(R.string.obdarix_pref_reset_dial_memory)));
        assertEquals(2, device.puffs.size());
        assertEquals(0, stored());

        // Confirming the reset empties the device's memory and logs the reset command.
        click(home.getString(R.string.obdarix_pref_reset_btn_pos));
        DeviceRadio.waitFor(() -> device.puffs.isEmpty() && device.log.contains("fff3:80"));
    }

    @Test
    public void protocolThatDoesNotFitItsVersionIsReported() {
        PuffDevice device = new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34);
        // A layout that does not fit protocol version 34 brings the firmware version dialog,
        // naming the formatted version, and leaves the link disconnected.
        device.layout = 9;
        Activity home = start(device);
        DeviceRadio.waitFor(() -> dialogs().contains(home.getString(R.string.dial_fw_version_msg, AppUtils.formatVersionCode(34))));
        assertEquals(ConnectionState.DISCONNECTED, manager().getState());
    }

    @Test
    public void oldFirmwareIsOfferedAnUpdateAndARefusedBondIsReported() {
        // A device with this shorter name gets the firmware upgrade dialog.
        PuffDevice device = new PuffDevice("Obdarix Smoke Radio", MAC, 34);
        device.acceptsBond = false;
        Activity home = start(device);
        DeviceRadio.waitFor(() -> dialogs().contains(home.getString(R.string.dial_fw_upgrade_5_0_msg)));

        // ensureBonded returns true once the bond is requested; the refusal shows up later as the
        // bond failure dialog, and the device never authenticates.
        assertTrue(manager().getDiscovery().ensureBonded());
        DeviceRadio.waitFor(() -> dialogs().contains(home.getString(R.string.dial_bond_fail_msg)));
        assertFalse(device.authenticated);
    }

    @Test
    public void uploadRefusedForAnUnknownTerminalLogsOut() {
        // The device is never saved here, so it is linked without being paired; the server refuses
        // the upload and the session ends.
        PuffDevice device = DeviceRadio.add(new PuffDevice("Obdarix Smoke Radio eCig", MAC, 34));
        device.puff(30, 1000);
        manager().connect(DeviceRadio.remote(device));
        DeviceRadio.waitFor(() -> !SessionManager.isLoggedIn());
        // The refused puff stays in the local store as unsynced.
        assertEquals(1, puffs.findUnsynced(user).size());
    }
}
