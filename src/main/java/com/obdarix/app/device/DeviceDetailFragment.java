/*
 * Shows the details of one stored device as a preference screen and lets the user rename it.
 * onCreate reads the device id from the arguments, loads the preference XML into the "device"
 * shared-preferences file and starts DeviceDetailLoader. The loaded Device fills the preference
 * summaries. A name edit then comes back through onSharedPreferenceChanged, which updates the
 * Device and queues a sync. The screen finishes its activity when the id is missing, no device row
 * is found, the BLE session is not connected on resume, or a connection state other than CONNECTED
 * arrives.
 */
package com.obdarix.app.device;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import de.greenrobot.event.EventBus;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.tutorial.TakeCareActivity;
import com.obdarix.app.util.AppUtils;

public class DeviceDetailFragment extends PreferenceFragment implements LoaderManager.LoaderCallbacks<Device>, SharedPreferences.OnSharedPreferenceChangeListener {

    private Device device;
    private BleManager session;
    private long deviceId;

    /**
     * The id goes into the arguments bundle under "id", where onCreate reads it back with -1 as
     * the missing-value default.
     */
    static DeviceDetailFragment newInstance(long id) {
        DeviceDetailFragment fragment = new DeviceDetailFragment();

        Bundle args = new Bundle();
        args.putLong("id", id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing id gives -1, and then nothing else is set up, so no preferences are added and
        // no loader starts.
        deviceId = getArguments().getLong("id", -1);
        if (deviceId == -1) {
            getActivity().finish();
        } else {
            // Preferences persist to the separate "device" file rather than the default one.
            // onResume registers the change listener on this same file, so name edits are seen
            // there.
            getPreferenceManager().setSharedPreferencesName("device");
            addPreferencesFromResource(R.xml.device_detail);

            session = BleManager.getInstance(getActivity());

            Preference help = findPreference("help");
            help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), TakeCareActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
            });
            help.setWidgetLayoutResource(R.layout.pref_widget_arrow);

            Preference name = findPreference("name");
            name.setWidgetLayoutResource(R.layout.pref_widget_arrow);

            // onCreateLoader builds the loader from the deviceId field, so this call must come
            // after deviceId is assigned above.
            getLoaderManager().initLoader(0, null, this);
        }
    }

    @Override
    public void onStart() {
        Crashlytics.log("onStart " + getClass().getCanonicalName());
        super.onStart();

        Tracker tracker = ObdarixApp.getInstance().getTracker();
        tracker.setScreenName("DeviceDetailsView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!session.isConnected()) {
            getActivity().finish();
        }

        // Registering in onResume and unregistering in onPause means onEvent can finish the
        // activity only while the screen is in the foreground.
        EventBus.getDefault().register(DeviceDetailFragment.this);

        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        EventBus.getDefault().unregister(DeviceDetailFragment.this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        String value;
        switch (key) {
            case "name":
                value = sharedPreferences.getString(key, null);
                // bindDevice calls setText, which persists the current name and can fire this
                // listener. The equality check makes that echo a no-op, so it causes no sync and
                // no analytics event.
                if (value != null && !value.equals(device.getName())) {
                    device.setName(value);
                    DeviceSyncTask.enqueueUpdate(device);

                    Preference name = findPreference("name");
                    name.setSummary(device.getName());

                    Tracker tracker1 = ObdarixApp.getInstance().getTracker();
                    tracker1.send(new HitBuilders.EventBuilder().setCategory("ui_action").setAction("button_press").setLabel("action_device_changeName").build());
                }
                break;
        }
    }

    /**
     * EventBus delivers plain onEvent on the posting thread. Any state other than CONNECTED, such
     * as a disconnect, closes the screen.
     */
    public void onEvent(StateChangeEvent event) {
        if (event.state != ConnectionState.CONNECTED) {
            getActivity().finish();
        }
    }

    @Override
    public Loader<Device> onCreateLoader(int id, Bundle args) {
        return new DeviceDetailLoader(getActivity(), deviceId);
    }

    @Override
    public void onLoadFinished(Loader<Device> loader, Device data) {
        onDeviceLoaded(loader, data);
    }

    /**
     * A null result means no row has this local id, so the screen closes instead of showing empty
     * fields.
     */
    public void onDeviceLoaded(Loader<Device> loader, Device device) {
        if (device == null) {
            getActivity().finish();
        } else {
            this.device = device;

            bindDevice(this.device);
        }
    }

    @Override
    public void onLoaderReset(Loader<Device> loader) {
    }

    private void bindDevice(Device device) {
        EditTextPreference name = (EditTextPreference) findPreference("name");
        name.setText(device.getName());
        name.setSummary(device.getName());

        findPreference("hardware").setSummary(device.getHardwareVersion());
        findPreference("firmware").setSummary(AppUtils.formatVersionString(device.getFirmwareVersion()));

        // The stored value is divided by 1000 and printed with one decimal and the Ω sign. For
        // example, a stored 1500 shows as "1.5 mΩ", with the decimal separator taken from the
        // default locale.
        float ohms = device.getConfiguredResistance() / 1000.0f;
        findPreference("impedance").setSummary(String.format("%.1f m\u03a9", ohms));

        int percent = device.getBatteryPercentage();
        // The battery percentage is shown as is, so 80 becomes "80 %".
        findPreference("battery").setSummary(percent + " %");
    }

}
