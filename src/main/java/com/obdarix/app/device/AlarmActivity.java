/*
 * Shows and edits the alarm of one connected device. A loader fetches the Device for the id in the
 * launching intent, and the first result is copied into a working Alarm that the two switches, the
 * value dialog and the remove button change. Every change goes through syncAlarm, which redraws
 * the views first and then, while a BLE session is connected, applies the alarm to the device and
 * queues a server update for the stored Device when the value really changed. The screen closes on
 * a bad id, a missing device, a lost connection or any state change event.
 */
package com.obdarix.app.device;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.util.AppUtils;

public class AlarmActivity extends com.obdarix.app.BleActivity
        implements LoaderManager.LoaderCallbacks<Device> {

    private long deviceId;
    private Device device;
    private BleManager deviceConnection;

    private TextView alarmNumView;
    private Button removeButton;
    SwitchCompat blockSwitch;
    SwitchCompat lightSwitch;

    /**
     * Value used whenever a switch turns the alarm on: 250 until the loaded alarm supplies its own
     * value or setAlarmValue stores a clamped one.
     */
    int alarmValue = 250;
    /**
     * Working copy of the device alarm, separate from device.getAlarm(); it stays null until the
     * first load, and each listener ignores input until then.
     */
    Alarm alarm;

    @Override
    protected String getScreenName() {
        return "DeviceAlarmView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_alarms_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);

        // The id comes from the "obdarix.id" extra. A missing extra gives -1, and any id below 1
        // closes the screen.
        deviceId = getIntent().getLongExtra("obdarix.id", -1L);

        if (deviceId < 1L) {
            finish();
            return;
        }

        // Kept for the connection check in onResume and for reaching the session in syncAlarm.
        deviceConnection = BleManager.getInstance(this);

        alarmNumView = (TextView) findViewById(R.id.alarm_num);
        removeButton = (Button) findViewById(R.id.alarm_remove);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeAlarm();
            }
        });

        ProfileStore store = new ProfileStore(this);
        // The user profile decides between the two description texts.
        boolean isUs = AppUtils.isUsOrJpProfile(store.getUserProfile(getSessionStart()));
        ((TextView) findViewById(R.id.alarm_desc)).setText(isUs ? R.string.alarm_desc_us : R.string.alarm_desc);

        blockSwitch = (SwitchCompat) findViewById(R.id.alarm_block);
        lightSwitch = (SwitchCompat) findViewById(R.id.alarm_light);
        // Checked means the alarm is set and enabled. updateViews calls setChecked on both
        // switches, so these listeners also fire during a redraw. The "other switch checked" and
        // "not set" guards stop that redraw from removing the alarm the user just chose. For
        // example, checking block runs syncAlarm, which unchecks light; the light listener then
        // sees block checked and returns.
        blockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (alarm == null)
                    return;

                if (isChecked) {
                    if (!alarm.isEnabled() || !alarm.isSet()) {
                        alarm.setEnabled(true);
                        alarm.setValue(alarmValue);
                        syncAlarm();
                    }
                } else {
                    if (lightSwitch.isChecked() || !alarm.isSet())
                        return;
                    // disable
                    removeAlarm();
                }
            }
        });

        // Mirror of the block switch: checked means the alarm is set with enabled false, so the
        // two switches always show opposite modes of one set alarm.
        lightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (alarm == null)
                    return;

                if (isChecked) {
                    if (alarm.isEnabled() || !alarm.isSet()) {
                        alarm.setEnabled(false);
                        alarm.setValue(alarmValue);
                        syncAlarm();
                    }
                } else {
                    if (blockSwitch.isChecked() || !alarm.isSet())
                        return;
                    // disable
                    removeAlarm();
                }
            }
        });

        // The dialog starts from the current alarmValue and is offered only once the device has
        // loaded.
        View.OnClickListener dialogListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarm != null)
                    AlarmDialogFragment.newInstance(alarmValue)
                            .show(getFragmentManager(), null);
            }
        };
        alarmNumView.setOnClickListener(dialogListener);
        ((Button) findViewById(R.id.alarm_button)).setOnClickListener(dialogListener);

        // Loader id 0 leads to onCreateLoader, which builds a DeviceDetailLoader for deviceId; its
        // results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to this screen after the link dropped closes it at
        // once.
        if (!deviceConnection.isConnected()) {
            finish();
        }
    }

    @Override
    public void onEventMainThread(StateChangeEvent event) {
        Toast.makeText(this, getString(R.string.alarm_disconnection), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Clamps to 1..9999 (0 becomes 1, 12000 becomes 9999) and keeps the enabled flag as it is. It
     * dereferences alarm, so it may only run after the device has loaded.
     */
    public void setAlarmValue(int value) {
        if (value < 1)
            value = 1;
        else if (value > 9999)
            value = 9999;

        alarm.setValue(value);
        alarmValue = value;

        syncAlarm();
    }

    /* package */ final void removeAlarm() {
        if (alarm == null)
            return;

        // Resetting the working alarm and syncing it sends the cleared alarm through the same path
        // as an edit.
        alarm.reset();
        syncAlarm();
    }

    /* package */ final void syncAlarm() {
        // Views are redrawn before the connection check, so the screen shows local edits even when
        // they cannot be sent.
        updateViews();
        DeviceSession discovery = deviceConnection.getDiscovery();
        if (deviceConnection.isConnected() && discovery != null) {
            // The device record is updated only when the session accepts the alarm and the alarm
            // differs from the stored one. Storing a new Alarm built from toRaw keeps later edits
            // to the working copy from changing device.getAlarm() and makes the next equals check
            // meaningful.
            if (discovery.applyAlarm(alarm) && !alarm.equals(device.getAlarm())) {
                device.setAlarm(new Alarm(alarm.toRaw()));
                DeviceSyncTask.enqueueUpdate(device);
            }
        }
    }

    private void updateViews() {
        // An unset alarm slides the remove button 100 dp down, disables it, shows an infinity sign
        // and clears both switches; a set alarm brings the button back and checks exactly one
        // switch.
        if (alarm.isSet()) {
            removeButton.animate().translationY(0);
            removeButton.setEnabled(true);
            alarmNumView.setText(String.valueOf(alarm.getValue()));
            blockSwitch.setChecked(alarm.isEnabled());
            lightSwitch.setChecked(!alarm.isEnabled());
        } else {
            removeButton.animate()
                    .translationY(DisplayUtils.dpToPx(this, 100.0F));
            removeButton.setEnabled(false);
            alarmNumView.setText("\u221E");
            blockSwitch.setChecked(false);
            lightSwitch.setChecked(false);
        }
    }

    @Override
    public Loader<Device> onCreateLoader(int id, Bundle args) {
        return new DeviceDetailLoader(this, deviceId);
    }

    @Override
    public void onLoadFinished(Loader<Device> loader, Device data) {
        onDeviceLoaded(loader, data);
    }

    /**
     * A null result closes the screen. Later loader results replace device but keep the working
     * alarm, so reloads do not discard the user's unsent edits.
     */
    public void onDeviceLoaded(Loader<Device> loader, Device data) {
        if (data == null) {
            finish();
            return;
        }

        device = data;

        if (alarm == null) {
            // only perform this operation once
            alarm = new Alarm(device.getAlarm().toRaw());
            // An unset loaded alarm leaves alarmValue at its default, so the next switch-on uses
            // 250.
            if (alarm.isSet()) {
                alarmValue = alarm.getValue();
            }
            updateViews();
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {
    }

}
