/*
 * Runs first-device setup over BLE. Scan results arrive as DevicesFoundEvent and are filtered
 * against devices already stored for the user. Once no new results have come for 3 s, the activity
 * connects to a single new device or shows a dialog when there are several. A CONNECTED
 * StateChangeEvent leads to the nicotine dialog below protocol 32, or to a countdown dialog
 * otherwise. The nicotine choice comes back through sendAlarm, which builds the device record,
 * queues it with DeviceSyncTask and finishes. The server copies of the user's devices arrive
 * through DevicesEvent and supply values that override those read from the device.
 */
package com.obdarix.app.device;

import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obdarix.app.BleActivity;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.BondRequiredEvent;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ble.DevicesFoundEvent;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Initial setup.
 */
public class AddObdarixActivity extends BleActivity implements DeviceSetupListener {
    private static final String TAG = AddObdarixActivity.class.getSimpleName();

    private final Handler handler = new Handler();
    /**
     * Loaded on the first scan result and kept for the life of the activity.
     */
    private List<Device> knownDevices;
    private List<DeviceResponse> savedDevices;
    List<BluetoothDevice> foundDevices;
    /**
     * These two flags tell onPause whether to leave the BLE service running. If neither is set,
     * pausing calls fullStop and tears down the connection.
     */
    private boolean connectFailed = false;
    private boolean finishing = false;

    @Override protected String getScreenName() {
        return "ScanningObdarixView";
    }

    protected Fragment createFragment() {
        return new AddDeviceFragment();
    }

    @Override public void onSkipRequested() {
        finish();
    }

    @Override public void onSetupAborted() {
        finish();
    }

    @Override public boolean isAddingFirstDevice() {
        return true;
    }

    private final Runnable selectTask = new Runnable() {
        @Override public void run() {
            if (foundDevices == null || foundDevices.isEmpty()) {
                return;
            }
            // With more than one new device the user is asked instead of one being picked. With
            // exactly one, it is connected.
            if (foundDevices.size() > 1) {
                DialogFragment dialog = PictureDialogFragment.newInstance(getString(R.string.dial_many_title),
                        getString(R.string.dial_many_msg));
                dialog.show(getFragmentManager(), "bleDialog");
            } else {
                BluetoothDevice device = foundDevices.get(0);
                connectTo(device);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override public void run() {
            showErrorDialog(R.string.dial_timeout_title, R.string.dial_timeout_msg);
        }
    };

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_fragment);
        // Only a fresh start adds the fragment, because on recreation the fragment manager
        // restores it. In that case the device list is read back from its JSON copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, createFragment()).commit();
        } else {
            String devicesJson = savedInstanceState.getString("devL", null);
            if (devicesJson != null) {
                Gson gson = new Gson();
                Type collectionType = new TypeToken<Collection<DeviceResponse>>() { }.getType();
                savedDevices = gson.fromJson(devicesJson, collectionType);
            }
        }
        // The server list is requested only when none was restored.
        if (savedDevices == null) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new DevicesSyncTask());
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When savedDevices is null, Gson writes the text null, which reads back as null. The
        // fetch is then requested again after recreation.
        outState.putString("devL", new Gson().toJson(savedDevices));
    }

    @Override public void onResume() {
        super.onResume();
        dismissBleDialog();
    }

    @Override public void onPause() {
        super.onPause();
        handler.removeCallbacks(selectTask);
        handler.removeCallbacks(timeoutTask);
        if (!connectFailed && !finishing) {
            Logger.warning(TAG, "Finishing connection");
            getBleService().fullStop();
        }
    }

    public void onEventMainThread(DevicesEvent event) {
        // Only a DevicesEvent with connected set replaces the list; any other event leaves the
        // previous value.
        if (event.connected) {
            savedDevices = event.devices;
        }
    }

    public void retryScan() {
        foundDevices = null;
        // Clears pending selection and timeout tasks so nothing fires from the previous scan.
        handler.removeCallbacks(selectTask);
        handler.removeCallbacks(timeoutTask);
        getBleService().rescan();
        trackButtonPress("action_scan_retry");
    }

    @Override public void onEventMainThread(DevicesFoundEvent event) {
        // Each result replaces foundDevices and restarts the 3 s timer, so selection waits until
        // results stop arriving for 3 s. An empty filtered result still overwrites the list, so a
        // pending selectTask then returns early.
        foundDevices = filterNewDevices(event.devices);
        if (!foundDevices.isEmpty()) {
            dismissBleDialog();
            handler.removeCallbacks(selectTask);
            handler.postDelayed(selectTask, 3000);
        }
    }

    private List<BluetoothDevice> filterNewDevices(List<BluetoothDevice> devices) {
        if (knownDevices == null) {
            knownDevices = new DeviceStore(this).findAllForUser(getSessionStart());
        }
        List<BluetoothDevice> newDevices = new ArrayList<>();
        for (BluetoothDevice device : devices) {
            if (!isKnownDevice(knownDevices, device))
                newDevices.add(device);
        }
        return newDevices;
    }

    private static boolean isKnownDevice(List<Device> devices, BluetoothDevice device) {
        for (Device known : devices) {
            // Devices are matched by their Bluetooth address string.
            if (known.getAddress().equals(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    private void connectTo(BluetoothDevice bd) {
        Logger.info(TAG, "connecting");
        getBleService().connect(bd);
        // The timeout fires after 35 s unless a StateChangeEvent or a BondRequiredEvent removes it
        // first.
        handler.postDelayed(timeoutTask, 35 * 1000);
    }

    @Override public void onEventMainThread(StateChangeEvent event) {
        dismissBleDialog();
        // Any state change, not only CONNECTED, cancels the timeout and clears both flags.
        connectFailed = false;
        finishing = false;
        handler.removeCallbacks(timeoutTask);
        if (event.state == ConnectionState.CONNECTED) {
            DeviceSession device = getBleService().getDiscovery();
            onConnected(device);
        }
    }

    @Override protected void showErrorDialog(int titleRes, int msgRes) {
        dismissBleDialog();
        DialogFragment dialog = PictureDialogFragment.newInstance(getString(titleRes), getString(msgRes));
        dialog.show(getFragmentManager(), "bleDialog");
    }

    @Override public void onEventMainThread(BondRequiredEvent event) {
        handler.removeCallbacks(timeoutTask);
        // Setting connectFailed keeps onPause from calling fullStop while the base class handles
        // bonding.
        connectFailed = true;
        super.onEventMainThread(event);
    }

    private void onConnected(DeviceSession device) {
        device.setAutoReconnect(false);
        Logger.info(TAG, "onConnected");
        // Below protocol 32 the app asks for the nicotine level; at 32 or above it shows the
        // countdown dialog instead.
        if (device.getProtocolVersion() < 32) {
            showSetupDialog(device);
        } else {
            showFirmwareDialog();
        }
    }

    private void showFirmwareDialog() {
        DialogFragment dialog = new CountdownDialog();
        dialog.show(getFragmentManager(), "bleDialog");
    }

    void showSetupDialog(DeviceSession device) {
        DeviceResponse userDevice = findSavedDevice(device);
        // The dialog is pre-filled with the saved nicotine level, or 0 when no server record
        // matches the device address.
        int nicotine = userDevice != null ? userDevice.nicotineLevelMgMl : 0;
        DialogFragment dialog = NicotineDialogFragment.newInstance(nicotine);
        dialog.show(getFragmentManager(), "bleDialog");
    }

    void sendAlarm(int nicotine) {
        DeviceSession updatedDevice = getBleService().getDiscovery();
        // A missing session or a protocol version of 0 or less means the firmware version was not
        // read. In that case the connection is stopped instead of writing settings.
        if (updatedDevice == null || updatedDevice.getProtocolVersion() <= 0) {
            Toast.makeText(this, "Firmware version not read", Toast.LENGTH_SHORT).show();
            getBleService().fullStop();
        } else {
            writeSettings(updatedDevice, nicotine);
        }
    }

    private void writeSettings(DeviceSession device, int nicotine) {
        writeConfig(device, nicotine, getSessionStart());
        // Auto-reconnect was turned off in onConnected and is restored here. finishing is set
        // before onSkipRequested, so onPause during finish leaves the connection up.
        device.setAutoReconnect(true);
        finishing = true;
        onSkipRequested();
    }

    private void writeConfig(DeviceSession device, int nicotine, long start) {
        int version = device.getProtocolVersion();
        int twist = device.getTwistLevel();
        Alarm alarm = device.getAlarm();
        String name = getString(R.string.obdarix_pref_name_def);
        int pwr = device.getPowerSaving();
        int max = device.getMaxTemperature();
        DeviceResponse userDevice = findSavedDevice(device);
        // Saved values override device values. The name is used whenever it is set. The saved
        // twist voltage is used only below protocol 32 and at 3000 or more. Power saving and
        // maximum temperature are used only below protocol 34.
        if (userDevice != null) {
            if (userDevice.name != null)
                name = userDevice.name;
            // Example: on protocol 31, a saved voltage of 3700 becomes the twist level. A saved
            // 2500 keeps the level read from the device.
            if (version < 32 && userDevice.variableVoltageMv >= 3000)
                twist = userDevice.variableVoltageMv;
            if (version < 34) {
                if (userDevice.powerSaving != null)
                    pwr = Integer.valueOf(userDevice.powerSaving, 16);
                if (userDevice.maxTemperature != 0) {
                    max = userDevice.maxTemperature;
                }
            }
        }

        // Battery, power level, hardware minor and alarm always come from the device, and
        // updatedAt is the current time.
        DeviceBuilder builder = new DeviceBuilder(device.getAddress(), start)
                .withFirmware(AppUtils.formatVersionPrefix(version))
                .withName(name)
                .withHardware("1." + device.getHardwareMinor())
                .withBattery(device.getBatteryLevel())
                .withNicotine(nicotine)
                .withTwist(twist)
                .withPower(device.getPowerLevel())
                .withAlarm(alarm)
                .withPowerSaving(pwr)
                .withUpdatedAt(System.currentTimeMillis())
                .withMaxTemperature(max);

        DeviceSyncTask.enqueueSave(builder.build());
    }

    private DeviceResponse findSavedDevice(DeviceSession device) {
        String address = device.getAddress();
        if (savedDevices != null) {
            for (DeviceResponse dev : savedDevices) {
                // Matches the server record whose uniqueId equals the BLE address. Returns null
                // when the list is not loaded or nothing matches.
                if (address.equals(dev.uniqueId))
                    return dev;
            }
        }
        return null;
    }
}
