/*
 * Notification settings screen with three switches for activity, benefits and team notifications.
 * The stored values come in through NotifSettingsLoader and are set on the switches; on stop, a
 * switch that differs from its loaded value schedules an upload of the stored settings to the
 * server.
 */
package com.obdarix.app.preferences;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;

public class NotifSettingsFragment extends BasePreferenceFragment
        implements LoaderManager.LoaderCallbacks<NotifSettings> {

    private TwoStatePreference activityCheckbox;
    private TwoStatePreference benefitsCheckbox;
    private TwoStatePreference teamCheckbox;
    private NotifSettings notifSettings;

    @Override
    protected String getScreenName() {
        return "SettingsNotificationView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);
        // The caption is added below the preference list only when the base class returned a view
        // group.
        if (root != null) {
            inflater.inflate(R.layout.app_settings_message, root, true);
            TextView messageView = (TextView) root.findViewById(R.id.prefs_message);
            messageView.setText(R.string.pref_notifs_summary);
            messageView.setTextAppearance(getActivity(),
                    R.style.TextAppearance_AppCompat_Caption);
        }
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The switches must be found before the loader starts, because onLoadFinished sets them
        // through showSettings.
        addPreferencesFromResource(R.xml.pref_notif);
        activityCheckbox = (TwoStatePreference) findPreference("notif_activity");
        benefitsCheckbox = (TwoStatePreference) findPreference("notif_benefits");
        teamCheckbox = (TwoStatePreference) findPreference("notif_team");

        // Loader id 0 with no arguments; initLoader reuses an existing loader with that id, such
        // as after a configuration change.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Upload the settings only if the user changed them
        if (notifSettings != null
                && (activityCheckbox.isChecked() != notifSettings.isActivityEnabled()
                || benefitsCheckbox.isChecked() != notifSettings.isBenefitsEnabled()
                || teamCheckbox.isChecked() != notifSettings.isTeamEnabled())) {
            NotifSettingsSyncRequest.scheduleSync();
        }
    }

    @Override
    public Loader<NotifSettings> onCreateLoader(int id, Bundle args) {
        return new NotifSettingsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<NotifSettings> loader, NotifSettings data) {
        showSettings(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<NotifSettings> loader) {
    }

    public void showSettings(Loader<NotifSettings> loader, NotifSettings notifSettings) {
        // Kept as the baseline for the change check in onStop; each later load replaces it.
        this.notifSettings = notifSettings;
        activityCheckbox.setChecked(notifSettings.isActivityEnabled());
        benefitsCheckbox.setChecked(notifSettings.isBenefitsEnabled());
        teamCheckbox.setChecked(notifSettings.isTeamEnabled());
    }
}
