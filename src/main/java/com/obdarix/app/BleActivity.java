/*
 * Base activity that turns BLE events posted on the EventBus into dialogs, snackbars and
 * connection attempts. It registers on the bus in onResume and unregisters in onPause, so the
 * onEventMainThread handlers run on the main thread only while the activity is in the foreground.
 * onPause also closes any open BLE dialog. Most handlers first dismiss whatever fragment holds the
 * shared tag "bleDialog" and then show a new one under that tag, so a new BLE dialog replaces the
 * previous one instead of stacking. Enabling Bluetooth goes through requestBluetooth and
 * onActivityResult, which share request code 30 and start the BLE manager when the user agrees.
 */
package com.obdarix.app;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.BleReply;
import com.obdarix.app.ble.BleRequest;
import com.obdarix.app.ble.BleStateEvent;
import com.obdarix.app.ble.BleTimeoutEvent;
import com.obdarix.app.ble.BluetoothDisabledEvent;
import com.obdarix.app.ble.BondRequiredEvent;
import com.obdarix.app.ble.CountEvent;
import com.obdarix.app.ble.DevicesFoundEvent;
import com.obdarix.app.ble.GattStatusEvent;
import com.obdarix.app.ble.ListenerWrapper;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ble.ValueEvent;
import com.obdarix.app.device.BondFailDialogFragment;
import com.obdarix.app.device.Device;
import com.obdarix.app.device.DeviceStore;
import com.obdarix.app.device.FirmwareDialogFragment;
import com.obdarix.app.device.ResetConfirmDialog;
import com.obdarix.app.util.AppUtils;

public abstract class BleActivity extends SessionActivity {

    /**
     * Set in onCreate from the BleManager singleton, so it is null before onCreate. Handlers and
     * subclasses reach it through this field or through getBleService.
     */
    BleManager bleService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bleService = BleManager.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    protected void requestBluetooth() {
        // Request code 30 must match the check in onActivityResult; otherwise the user's answer
        // falls through to the superclass and scanning never starts.
        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 30);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissBleDialog();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Bluetooth-enable request is handled here, and a refused request leaves the BLE
        // manager stopped. Every other request code goes to the superclass.
        if (requestCode == 30) {
            if (resultCode == Activity.RESULT_OK) {
                bleService.start();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * dismissAllowingStateLoss lets this run from onPause, after instance state may already be
     * saved, without throwing.
     */
    protected void dismissBleDialog() {
        Fragment fragment = getFragmentManager().findFragmentByTag("bleDialog");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    protected void showErrorDialog(int title, int message) {
        showMessageDialog(getString(title), getString(message));
    }

    protected void showMessageDialog(String title, String message) {
        dismissBleDialog();
        MessageDialog.newInstance(title, message).show(getFragmentManager(), "bleDialog");
    }

    public void showConnectingDialog() {
        dismissBleDialog();
        MessageDialog dialog = MessageDialog.newInstance(getString(R.string.dial_connecting_title), getString(R.string.dial_connecting_msg));
        // The arguments are changed after newInstance but before show. MessageDialog therefore
        // reads this label when it builds its buttons and uses it in place of cancel.
        dialog.getArguments().putInt("negative", R.string.dial_btn_neg_wait);
        dialog.show(getFragmentManager(), "bleDialog");
    }

    public void onEventMainThread(StateChangeEvent event) {
        dismissBleDialog();
    }

    public void onEventMainThread(BleStateEvent event) {
        showErrorDialog(R.string.dial_timeout_title, R.string.dial_timeout_msg);
    }

    public void onEventMainThread(DevicesFoundEvent event) {
        if (!isActivityResumed()) {
            return;
        }

        // Connects to every scanned device whose address matches, ignoring case, one of the
        // current user's saved devices. If several saved devices turn up in one scan, connect is
        // called for each of them. An empty device list does nothing.
        if (!event.devices.isEmpty()) {
            BleManager service = getBleService();
            DeviceStore deviceStore = new DeviceStore(this);
            // The saved-device list is reread from a new DeviceStore on every scan result.
            List<Device> saved = deviceStore.findAllForUser(getSessionStart());
            for (Device deviceRow : saved) {
                for (BluetoothDevice foundDevice : event.devices) {
                    if (foundDevice.getAddress().equalsIgnoreCase(deviceRow.getAddress())) {
                        dismissBleDialog();
                        service.connect(foundDevice);
                    }
                }
            }
        }
    }

    public void onEventMainThread(BondRequiredEvent event) {
        dismissBleDialog();
        new FirmwareDialogFragment().show(getFragmentManager(), "bleDialog");
    }

    public void onEventMainThread(BleReply event) {
        dismissBleDialog();
        new BondFailDialogFragment().show(getFragmentManager(), "bleDialog");
    }

    public void onEventMainThread(CountEvent event) {
        // The count carried by the event is formatted as a firmware version and shown in a message
        // dialog.
        final String version = AppUtils.formatVersionCode(event.count);
        showMessageDialog(getString(R.string.dial_fw_version_title),
            getString(R.string.dial_fw_version_msg, version));
    }

    public void onEventMainThread(GattStatusEvent event) {
        dismissBleDialog();
        ErrorDialog.newInstance(event.status).show(getFragmentManager(), "bleDialog");
    }

    public void onEventMainThread(BleTimeoutEvent event) {
        dismissBleDialog();
        ResetConfirmDialog.newInstance(R.string.obdarix_pref_reset_dial_memory).show(getFragmentManager(), "bleDialog");
    }

    /**
     * The adapter dialogs for ListenerWrapper and BleRequest are plain AlertDialogs without the
     * "bleDialog" tag, so neither dismissBleDialog nor onPause closes them.
     */
    public void onEventMainThread(final ListenerWrapper wrapper) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setTitle(R.string.dial_adapter_title)
            .setMessage(R.string.dial_adapter_msg)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // OK restarts through the listener carried in the event, while cancel stops
                    // the BLE manager completely.
                    wrapper.getListener().restart();
                }
            })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    bleService.fullStop();
                }
            })
            .show();
    }

    public void onEventMainThread(BleRequest request) {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setTitle(R.string.dial_adapter_title)
            .setMessage(R.string.dial_adapter_msg2)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    bleService.fullStop();
                }
            })
            .show();
    }

    /**
     * Asks the system to enable Bluetooth and records an analytics event that the prompt was
     * shown.
     */
    public void onEventMainThread(BluetoothDisabledEvent event) {
        requestBluetooth();
        trackPopShow("action_scan_no_ble");
    }

    public void onEventMainThread(ValueEvent event) {
        final int value = event.value;
        // Values outside 2..34 are ignored at once. Inside that range only 2–6, 16 and 32–34 have
        // a message; any other value, such as 20, reaches default and shows nothing.
        if (value <= 1 || value >= 35) {
            return;
        }
        String text;
        switch (value) {
            case 2: text = getString(R.string.notification_puff_battery_no_load); break;
            case 3: text = getString(R.string.notification_puff_chip_temperature); break;
            case 4: text = getString(R.string.notification_puff_puff_limit); break;
            case 5: text = getString(R.string.notification_puff_short_circuit); break;
            case 6: text = getString(R.string.notification_puff_no_clearo); break;
            case 32: text = getString(R.string.notification_puff_battery_load); break;
            case 16: text = getString(R.string.notification_puff_clearo); break;
            case 33: text = getString(R.string.notification_puff_duration); break;
            case 34: text = getString(R.string.notification_puff_temperature); break;
            default: return;
        }
        showSnackbar(text);
    }

    public BleManager getBleService() {
        return bleService;
    }
}
