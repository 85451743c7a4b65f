/*
 * Simulates a Bluetooth environment for Robolectric tests: each PuffDevice passed to add gets a
 * phone-side BluetoothDevice and a GATT interceptor that hands the connection to the device. Every
 * round of waitFor calls step, and step does the system's part: it broadcasts adapter state
 * changes, detaches devices whose GATT was closed, answers one bond-state request and reports
 * every device in range once to each active scan. All state is static and shared by every caller,
 * so a test calls setUp before anything else.
 */
package com.obdarix.app.ble;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obdarix.app.AppHost;
import com.obdarix.stub.device.PuffDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Puts stand-in devices (PuffDevice) on the air of Robolectric's Bluetooth shadows and plays the
 * phone's Bluetooth stack where they stay silent: scan results, the GATT link, adapter and bond
 * broadcasts. waitFor and pass let time pass on the main looper while the radio works.
 */
public final class DeviceRadio {

    /**
     * Devices in range, in the order they were added; scans and bond answers iterate over this
     * list.
     */
    private static final List<PuffDevice> devices = new ArrayList<>();
    /**
     * Keyed by the identity of each active scan's ScanParams, holding the devices already reported
     * to it, so each scan sees a device at most once; only setUp clears it.
     */
    private static final Map<Object, List<PuffDevice>> served = new IdentityHashMap<>();
    /**
     * Identity keys keep two PuffDevice objects with the same address apart; remove leaves the
     * entry in place.
     */
    private static final Map<PuffDevice, BluetoothDevice> remotes = new IdentityHashMap<>();
    /**
     * Filled by the connection interceptor when the app connects, emptied by step once the app
     * closes that GATT.
     */
    private static final Map<PuffDevice, ShadowBluetoothGatt> links = new IdentityHashMap<>();
    /**
     * Last adapter state the app was told about; step broadcasts only when the shadow's state
     * differs from it.
     */
    private static int adapterState;
    /**
     * Set after the first bond-state broadcast and cleared when no receiver listens for bond
     * changes, so each new registration gets exactly one answer.
     */
    private static boolean bondAnswered;

    private DeviceRadio() {
    }

    /**
     * Looked up again on each call through the application's BluetoothManager rather than cached.
     */
    public static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** The adapter on or off and no devices around. */
    public static void setUp(boolean on) {
        // The maps are static, so every test starts here to drop devices, scans and links left by
        // earlier calls.
        devices.clear();
        served.clear();
        remotes.clear();
        links.clear();
        bondAnswered = false;
        // Gives the adapter a fixed, known address.
        shadowOf(adapter()).setAddress("02:00:00:00:00:01");
        // Setting the state through power also aligns adapterState, so the first step sends no
        // state broadcast.
        power(on);
    }

    /** Bluetooth was left on or off on the phone. */
    public static void power(boolean on) {
        // adapterState moves together with the shadow, so a change made here is never broadcast;
        // only changes made on the adapter itself, such as enable(), reach the app through step.
        adapterState = on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF;
        shadowOf(adapter()).setState(adapterState);
    }

    /** The device comes in range: it advertises and accepts connections. */
    public static PuffDevice add(final PuffDevice device) {
        // setCreatedBond sets what createBond reports for this device.
        BluetoothDevice remote = adapter().getRemoteDevice(device.address);
        ShadowBluetoothDevice shadow = shadowOf(remote);
        shadow.setName(device.name);
        shadow.setCreatedBond(device.acceptsBond);
        // Runs when the app calls connectGatt: the app's callback is swapped for the one
        // device.attach returns, the device's services become discoverable, and the link is
        // recorded so step can notice its close.
        shadow.setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt g = shadowOf(gatt);
            g.setGattCallback(device.attach(gatt, g.getGattCallback()));
            device.services().forEach(g::addDiscoverableService);
            links.put(device, g);
        });
        remotes.put(device, remote);
        devices.add(device);
        return device;
    }

    /** The phone's view of the device, as a scan reports it. */
    public static BluetoothDevice remote(PuffDevice device) {
        // Returns null for a device that was never added.
        return remotes.get(device);
    }

    public static void remove(PuffDevice device) {
        // Only takes the device off the air: no new scan results or bond answers, but its remote
        // and any open link stay.
        devices.remove(device);
    }

    /** Answers the enable-Bluetooth request the activity started, as the system dialog does. */
    public static void answerEnableRequest(Activity activity, boolean enable) {
        // Takes the next for-result intent the activity started; anything other than an enable
        // request fails the test.
        ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
        if (ask == null || !BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(ask.intent.getAction())) {
            throw new AssertionError("no request to enable Bluetooth");
        }
        if (enable) {
            // enable changes the shadow's state, which the next step reports as
            // ACTION_STATE_CHANGED.
            adapter().enable();
        }
        shadowOf(activity).receiveResult(ask.intent, enable ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
    }

    public static void waitFor(BooleanSupplier done) {
        // Advances the main looper 100 ms per round.
        waitFor(done, 100);
    }

    /**
     * Each round runs step, advances the looper clock by stepMillis and sleeps 5 ms of real time
     * so work off the looper can progress; AppHost.idle runs once the condition holds.
     */
    private static void waitFor(BooleanSupplier done, long stepMillis) {
        // The 20 s limit is wall-clock time, independent of how far the looper clock has moved.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            step();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        AppHost.idle();
    }

    /** Lets the given time pass on the main looper while the radio keeps working. */
    public static void pass(long millis) {
        // uptimeMillis is the looper clock that idleFor advances. The step is millis/10+1 capped
        // at 1000: pass(5000) moves in 501 ms steps, pass(20000) in 1000 ms steps, and pass(0)
        // returns at once.
        long until = android.os.SystemClock.uptimeMillis() + millis;
        waitFor(() -> android.os.SystemClock.uptimeMillis() >= until, Math.min(1000, millis / 10 + 1));
    }

    private static void step() {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = adapter();
        int state = adapter.getState();
        if (state != adapterState) {
            app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, adapterState).putExtra(BluetoothAdapter.EXTRA_STATE, state));
            adapterState = state;
        }
        // Iterates over a copy because closed links are removed inside the loop.
        for (Map.Entry<PuffDevice, ShadowBluetoothGatt> link : new ArrayList<>(links.entrySet())) {
            if (link.getValue().isClosed()) {
                // Tells the device its connection ended before forgetting the link.
                link.getKey().unlink();
                links.remove(link.getKey());
            }
        }
        Intent bond = new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Bond answers are sent only while some receiver listens for ACTION_BOND_STATE_CHANGED.
        if (shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(bond)) {
            for (PuffDevice d : devices) {
                BluetoothDevice remote = remotes.get(d);
                // Only the first linked device in list order is answered, and only once. The
                // previous state is always BONDING; the new state is BONDED if the remote reports
                // it, otherwise NONE.
                if (d.isLinked() && !bondAnswered) {
                    bondAnswered = true;
                    app.sendBroadcast(bond.putExtra(BluetoothDevice.EXTRA_DEVICE, remote)
                            .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, remote.getBondState() == BluetoothDevice.BOND_BONDED
                                    ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE));
                }
            }
        } else {
            bondAnswered = false;
        }
        // An adapter that is off delivers no scan results.
        if (!adapter.isEnabled()) {
            return;
        }
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        for (ShadowBluetoothLeScanner.ScanParams scan : scanner.getActiveScans()) {
            List<PuffDevice> seen = served.computeIfAbsent(scan, s -> new ArrayList<>());
            for (PuffDevice d : new ArrayList<>(devices)) {
                // Built from the device's advertisement bytes with a fixed RSSI of -60 and the
                // current time.
                ScanResult result = new ScanResult(remotes.get(d), ScanRecord.parseFromBytes(d.advertisement()), -60, System.nanoTime());
                // A scan without filters matches every device; otherwise any single matching
                // filter is enough.
                boolean match = scan.scanFilters().isEmpty();
                for (ScanFilter filter : scan.scanFilters()) match |= filter.matches(result);
                // Rechecks that the scan is still active because an earlier callback in this loop
                // may have stopped it; the device list is copied for the same reason.
                if (match && !seen.contains(d) && scanner.getActiveScans().contains(scan)) {
                    seen.add(d);
                    scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            }
        }
    }
}
