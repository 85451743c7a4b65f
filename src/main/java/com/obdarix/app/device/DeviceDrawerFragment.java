/*
 * Shows the latest device delivered by DeviceLoader in the drawer and keeps its views in step with
 * the Bluetooth link. onLoadFinished stores the device and calls bindDevice, which also runs on
 * resume and on each StateChangeEvent. Events are only received between onResume and onPause,
 * where the modes panel is registered too. isConnected treats the device as linked only when
 * BleManager's session has the device's address. applyMode writes a mode's settings through that
 * session and, on success, updates the device record and queues it for syncing.
 */
package com.obdarix.app.device;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionFragment;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ui.view.GrayRelativeLayout;
import com.obdarix.app.util.AppUtils;

import de.greenrobot.event.EventBus;

/**
 * Right-hand drawer of DrawerActivity: the user's latest device, its state, the puff alarm, the
 * modes panel and the way to the devices list.
 */
public class DeviceDrawerFragment extends SessionFragment implements LoaderManager.LoaderCallbacks<Device> {

    private DeviceModesPanel modesPanel;
    private BleManager manager;
    /**
     * Null until the loader delivers a device, and null again if it delivers none. bindDevice then
     * shows the empty text instead of the summary.
     */
    private Device device;
    private View summary;
    private DevicesAdapter.ViewHolder holder;
    private TextView emptyText;
    private TextView alarmButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_drawer, container, false);
        manager = BleManager.getInstance(getActivity());
        modesPanel = new DeviceModesPanel(this, view);
        summary = view.findViewById(R.id.drawer_device);
        holder = new DevicesAdapter.ViewHolder(summary);
        emptyText = (TextView) view.findViewById(R.id.drawer_empty);
        alarmButton = (TextView) view.findViewById(R.id.drawer_alarm);
        summary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the summary opens the details only while this device is the linked one.
                if (isConnected()) {
                    open(DeviceDetailActivity.class, "com.obdarix.app.Device");
                }
            }
        });
        alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(AlarmActivity.class, "obdarix.id");
                trackAction("action_device_alarm");
            }
        });
        view.findViewById(R.id.drawer_devices).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DevicesActivity.class));
                trackAction("action_device_list");
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister calls in onPause, so events only rebind views while the
        // fragment is resumed.
        EventBus.getDefault().register(this);
        modesPanel.register();
        // Rebinds on resume because link changes during the pause were not received.
        bindDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        modesPanel.unregister();
    }

    public DeviceModesPanel getModesPanel() {
        return modesPanel;
    }

    public Device getDevice() {
        return device;
    }

    /** Called by the host when the drawer closes. */
    public void onClosed() {
        modesPanel.collapse();
    }

    /**
     * Writes the mode's power (twist on hardware "1.0") and alarm to the connected device and
     * stores them, as AlarmActivity does for the alarm.
     */
    public void applyMode(Mode mode) {
        DeviceSession session = manager.getDiscovery();
        if (!isConnected() || session == null) {
            return;
        }
        // Hardware "1.0" takes the mode's power as twist. Any other version, null included, takes
        // it as power.
        boolean twist = "1.0".equals(device.getHardwareVersion());
        boolean written = twist ? session.setTwist(mode.getPower()) : session.setPower(mode.getPower());
        // The alarm is written only after the power or twist write succeeded. The record changes
        // and is synced only when both succeed, while the action is tracked either way.
        if (written && session.applyAlarm(mode.getAlarm())) {
            if (twist) {
                device.setTwist(mode.getPower());
            } else {
                device.setPower(mode.getPower());
            }
            device.setAlarm(mode.getAlarm());
            DeviceSyncTask.enqueueUpdate(device);
        }
        trackAction("action_deviceMode_applied");
    }

    public void onEventMainThread(StateChangeEvent event) {
        bindDevice();
    }

    /** Offers the update when the server lists a newer firmware than the connected device runs. */
    public void onEventMainThread(FirmwareReleaseEvent event) {
        String latest = event.getRelease().getVersion();
        // The dialog appears only while this device is linked and the server's parsed version code
        // is strictly higher than the device's.
        if (isConnected() && latest != null
                && AppUtils.parseVersionCode(latest) > AppUtils.parseVersionCode(device.getFirmwareVersion())) {
            new FirmwareUpdateDialog().show(getFragmentManager(), "bleDialog");
        }
    }

    private boolean isConnected() {
        DeviceSession session = manager.getDiscovery();
        // A link to a different device, or no session at all, makes this false even when the
        // manager reports connected.
        return device != null && manager.isConnected() && session != null
                && device.getAddress().equals(session.getAddress());
    }

    private void open(Class<?> activity, String extra) {
        if (device != null) {
            Intent intent = new Intent(getActivity(), activity);
            // Passes the device's local id under the given extra name. With no device, nothing
            // opens.
            intent.putExtra(extra, device.getLocalId());
            startActivity(intent);
        }
    }

    private void bindDevice() {
        summary.setVisibility(device != null ? View.VISIBLE : View.GONE);
        emptyText.setVisibility(device != null ? View.GONE : View.VISIBLE);
        if (device == null) {
            // Without a device, the alarm button is disabled and the remaining summary views keep
            // whatever they last showed.
            alarmButton.setEnabled(false);
            return;
        }
        // This flag drives the gray-out of the summary (which must be a GrayRelativeLayout for the
        // cast below), the arrow, the state text and the alarm button.
        boolean connected = isConnected();
        holder.name.setText(device.getName());
        holder.batteryView.setPercentage(device.getBatteryPercentage());
        holder.hardwareTv.setText(getString(R.string.devices_hardware) + ": " + device.getHardwareVersion());
        holder.firmwareTv.setText(getString(R.string.obdarix_pref_firmware) + ": "
                + AppUtils.formatVersionString(device.getFirmwareVersion()));
        ((GrayRelativeLayout) summary).setGrayedOut(!connected);
        holder.arrow.setVisibility(connected ? View.VISIBLE : View.GONE);
        ConnectionState state = manager.getState();
        // A link to another device of the user counts as disconnected for this one.
        holder.state.setText(connected ? R.string.drawer_connected
                : state == ConnectionState.CONNECTED ? R.string.drawer_disconnected : state.getLabelRes());
        // The last-seen line appears only when unlinked and a time above zero is known. Otherwise
        // null clears it.
        holder.infoTv.setText(!connected && device.getLastSeen() > 0
                ? getString(R.string.drawer_last_seen) + " " + DurationFormatter.format(device.getLastSeen()) : null);
        Alarm alarm = device.getAlarm();
        // An unset alarm shows the infinity sign in place of the number.
        alarmButton.setText(getString(R.string.drawer_alarm, alarm.isSet() ? String.valueOf(alarm.getValue()) : "\u221E"));
        alarmButton.setEnabled(connected);
    }

    @Override
    public Loader<Device> onCreateLoader(int id, Bundle args) {
        return new DeviceLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Device> loader, Device data) {
        // A null result is stored too, so bindDevice switches to the empty text. The modes panel
        // is told only about a real device.
        device = data;
        bindDevice();
        if (device != null) {
            modesPanel.onDeviceChanged(device.getLocalId());
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {
    }

    /** Formats a past time in milliseconds as text such as "5 minutes ago". */
    public static class DurationFormatter {
        public static String format(long time) {
            // Uses minute resolution, so the text counts minutes or larger units, not seconds.
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS).toString();
        }
    }
}
