/*
 * Profile editing screen whose preferences are stored in the session user's own SharedPreferences
 * file. ProfileLoader2 supplies the identity and smoker profile. The fragment keeps the loaded
 * objects as originals and binds editable copies to the widgets. While resumed, each
 * shared-preference change is copied into those copies and tightens the start and stop date
 * pickers against each other. onStop sends each copy that differs from its original through
 * SmokerProfileUpdateRequest or IdentityUpdateRequest. A null load result logs the user out
 * through the host SessionActivity.
 */
package com.obdarix.app.profile;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.TwoStatePreference;
import android.text.TextUtils;

import com.countrypicker.Country;
import com.countrypicker.CountryPicker;
import com.countrypicker.CountryPickerListener;
import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.UsWarningDialog;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.ui.DatePickerPreference;
import com.obdarix.app.ui.NumberPickerPreference;
import com.obdarix.app.ui.PricePickerPreference;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DateUtils2;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class ProfileSettingsFragment extends PreferenceFragment implements LoaderManager.LoaderCallbacks<ProfileWithIdentity>,
        SharedPreferences.OnSharedPreferenceChangeListener, CountryPickerListener {

    /**
     * The framework recreates fragments through this public no-argument constructor.
     */
    public ProfileSettingsFragment() {}

    /**
     * originalProfile is the object as loaded, and profile is the copy that edits change. They
     * stay null until the first load finishes.
     */
    private SmokerProfile profile, originalProfile;
    private DatePickerPreference startedSmokingPreference, stoppedSmokingPreference;

    /**
     * Same original and copy pairing as the smoker profile, compared in onStop before saving.
     */
    private Identity identity, originalIdentity;
    private EditTextPreference firstNamePreference, lastNamePreference;
    private ListPreference genderPreference;
    private DatePickerPreference agePreference;
    private Preference countryPreference;
    
    /**
     * Host activity, used only to log out when loading returns null. It is set in onAttach and
     * cleared in onDetach.
     */
    private SessionActivity callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must be a SessionActivity or this cast throws.
        callback = (SessionActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The shared preferences are used to save the user's info
        getPreferenceManager().setSharedPreferencesName(SessionManager.getUserPrefsName());
        // The file name has to be set before the XML is inflated, so the preferences read and
        // persist in that user's file.
        addPreferencesFromResource(R.xml.profile_pref);

        startedSmokingPreference = (DatePickerPreference) findPreference("started_smoking");
        stoppedSmokingPreference = (DatePickerPreference) findPreference("stopped_smoking");


        firstNamePreference = (EditTextPreference) findPreference("first_name");
        lastNamePreference = (EditTextPreference) findPreference("last_name");
        // Returning false rejects the edit, so the preference keeps its old text and nothing is
        // persisted. For example, clearing the first name and pressing OK leaves the previous
        // name.
        Preference.OnPreferenceChangeListener nameValidator = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object o) {
                return !TextUtils.isEmpty((CharSequence) o);
            }
        };
        firstNamePreference.setOnPreferenceChangeListener(nameValidator);
        lastNamePreference.setOnPreferenceChangeListener(nameValidator);
        genderPreference = (ListPreference) findPreference("gender");
        agePreference = (DatePickerPreference) findPreference("age");

        countryPreference = findPreference("country");
        // Opens a CountryPicker under the tag "country" and routes its result to onSelectCountry.
        countryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                CountryPicker picker = CountryPicker.newInstance(getString(R.string.sign_up_country));
                picker.show(getFragmentManager(), "country");
                picker.setListener(ProfileSettingsFragment.this);
                return true;
            }
        });

        // After recreation the FragmentManager restores a picker that was open, but not its
        // listener, so the listener is attached again here.
        if (savedInstanceState != null) {
            Fragment frag = getFragmentManager().findFragmentByTag("country");
            if (frag instanceof CountryPicker) {
                ((CountryPicker) frag).setListener(this);
            }
        }

        // Loader id 0. The result arrives in onLoadFinished, and a new loader is created only if
        // none with this id exists yet.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<ProfileWithIdentity> onCreateLoader(int id, Bundle args) {
        return new ProfileLoader2(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<ProfileWithIdentity> loader, ProfileWithIdentity data) {
        onProfileLoaded(loader, data);
    }

    /**
     * A null result means identity or smoker profile could not be read, and the session is ended.
     */
    public void onProfileLoaded(Loader<ProfileWithIdentity> loader, ProfileWithIdentity data) {
        if (data == null) {
            callback.logout();
        } else {
            originalProfile = data.getSmokerProfile();
            originalIdentity = data.getIdentity();

            // Make a copy to avoid modifying 'originalProfile'
            profile = new SmokerProfile(data.getSmokerProfile());
            identity = new Identity(data.getIdentity());

            // The copies are bound rather than the originals, so widget-driven edits never touch
            // the objects compared in onStop.
            bindSmokerPreferences();
            bindIdentityPreferences();
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileWithIdentity> cursorLoader) {}

    private void bindIdentityPreferences() {
        firstNamePreference.setText(identity.getFirstName());
        firstNamePreference.setSummary(identity.getFirstName());
        lastNamePreference.setText(identity.getLastName());
        lastNamePreference.setSummary(identity.getLastName());
        agePreference.setDate(identity.getBirthday().toDate());
        // The list index is the enum ordinal, so the gender entries must follow Gender's
        // declaration order: ordinal 1 selects the second entry.
        genderPreference.setValueIndex(identity.getGender().ordinal());
        TwoStatePreference privatePreference = (TwoStatePreference) findPreference("private");
        privatePreference.setChecked(identity.isPrivateAccount());
        // With no country code the summary keeps whatever the XML gave it. A code missing from the
        // picker's table is shown as the raw code.
        if (identity.getCountry() != null) {
            Country country = (Country) CountryPicker.getAllCountries(getActivity()).get(identity.getCountry());
            if (country != null) {
                countryPreference.setSummary(country.getName());
            } else {
                countryPreference.setSummary(identity.getCountry());
            }
        }
    }

    private void bindSmokerPreferences() {
        TwoStatePreference stillSmokingPreference = (TwoStatePreference) findPreference("still_smoking");
        stillSmokingPreference.setChecked(profile.isStillSmoking());

        PricePickerPreference pricePickerPreference = (PricePickerPreference) findPreference("price");
        // The price is handed over as text, and the "price" branch of onSharedPreferenceChanged
        // parses it back to a float.
        pricePickerPreference.setPrice(String.valueOf(profile.getPackPrice()));

        NumberPickerPreference numberPickerPreference = (NumberPickerPreference) findPreference("cigs_per_day");
        numberPickerPreference.setValue(profile.getNumCigs());

        startedSmokingPreference.setDate(profile.getStart().toDate());
        // The start date can go back at most 80 years from now.
        startedSmokingPreference.setMinDate(new DateTime().minusYears(80).getMillis());
        stoppedSmokingPreference.setDate(profile.getStop().toDate());
        // The stop date may not precede the start day and may not be later than now.
        stoppedSmokingPreference.setMinDate(profile.getStart().toDateTimeAtStartOfDay().getMillis());
        stoppedSmokingPreference.setMaxDate(new DateTime().getMillis());
        // A current smoker has no stop date to edit, so that preference is removed and the start
        // date may run up to now. Otherwise the start date is capped at the stop date.
        if (profile.isStillSmoking()) {
            getPreferenceScreen().removePreference(stoppedSmokingPreference);
            startedSmokingPreference.setMaxDate(new DateTime().getMillis());
        } else {
            startedSmokingPreference.setMaxDate(profile.getStop().toDateTimeAtCurrentTime().getMillis());
        }

        updateCigsTitle(profile.isStillSmoking());
    }

    @Override
    public void onStop() {
        super.onStop();

        // The null checks skip saving when the fragment stops before the first load has finished.
        // Only a copy that differs from its original is submitted.
        if (profile != null && originalProfile != null && !profile.equals(originalProfile)) {
            // Submit the edited profile if it changed
            SmokerProfileUpdateRequest.saveProfile(profile);
        }

        if (identity != null && originalIdentity != null && !identity.equals(originalIdentity)) {
            IdentityUpdateRequest.saveIdentity(identity);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener is live only between onResume and onPause, so changes made while paused are
        // not copied into the edited objects.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "still_smoking": {
                boolean stillSmoking = sharedPreferences.getBoolean(key, false);
                profile.setStillSmoking(stillSmoking);
                updateCigsTitle(stillSmoking);

                // Turning smoking on hides the stop date and releases the start cap to now.
                // Turning it off restores the stop date and caps the start at it.
                if (stillSmoking) {
                    getPreferenceScreen().removePreference(stoppedSmokingPreference);
                    startedSmokingPreference.setMaxDate(new DateTime().getMillis());
                } else {
                    getPreferenceScreen().addPreference(stoppedSmokingPreference);
                    startedSmokingPreference.setMaxDate(profile.getStop().toDateTimeAtCurrentTime().getMillis());
                    // A user who was a smoker when the screen loaded has no meaningful stop date,
                    // so it is cleared to force a fresh choice.
                    if (originalProfile != null && originalProfile.isStillSmoking()) {
                        stoppedSmokingPreference.clearDate();
                    }
                }

                break;
            }

            case "cigs_per_day": {
                // If the key is missing, 1 cigarette is used.
                int cigs = sharedPreferences.getInt(key, 1);
                profile.setNumCigs(cigs);
                break;
            }

            case "started_smoking": {
                String date = sharedPreferences.getString(key, null);
                LocalDate snapshot = DateUtils2.parseDate(date);
                profile.setStart(snapshot);
                // A new start date becomes the earliest allowed stop date, at midnight of that
                // day.
                stoppedSmokingPreference.setMinDate(snapshot.toDateTimeAtStartOfDay().getMillis());
                break;
            }

            case "stopped_smoking": {
                String date = sharedPreferences.getString(key, null);
                LocalDate snapshot = DateUtils2.parseDate(date);
                profile.setStop(snapshot);
                // Update max date for started smoking
                if (!profile.isStillSmoking()) {
                    startedSmokingPreference.setMaxDate(snapshot.toDateTimeAtCurrentTime().getMillis());
                }
                break;
            }

            case "price": {
                String price = sharedPreferences.getString(key, "10.0");
                // An empty string leaves the price unchanged. Other text goes through
                // Float.parseFloat, so "4.5" becomes 4.5f.
                if (!TextUtils.isEmpty(price)) profile.setPackPrice(Float.parseFloat(price));
                break;
            }

            case "private": {
                boolean privateAccount = sharedPreferences.getBoolean(key, false);
                identity.setPrivateAccount(privateAccount);
                break;
            }


            case "first_name": {
                // The summary follows the new text. The name validator has already rejected empty
                // values before they are stored.
                String v = sharedPreferences.getString(key, "");
                identity.setFirstName(v);
                firstNamePreference.setSummary(v);
                break;
            }
            case "last_name": {
                String v = sharedPreferences.getString(key, "");
                identity.setLastName(v);
                lastNamePreference.setSummary(v);
                break;
            }
            case "gender": {
                // When no value is stored, "u" is handed to Gender.fromCode.
                String v = sharedPreferences.getString(key, "u");
                Gender g = Gender.fromCode(v);
                identity.setGender(g);
                break;
            }
            case "age": {
                // The birthday comes from the preference's own calendar rather than from the
                // stored string.
                long millis = agePreference.getCalendar().getTimeInMillis();
                LocalDate date = new LocalDate(millis);
                identity.setBirthday(date);
                break;
            }
        }
    }

    /**
     * Switches the cigarettes-per-day title between smoker and non-smoker wording.
     */
    private void updateCigsTitle(boolean smoker) {
        int title;
        if (smoker) {
            title = R.string.prof_edit_cigs_smoker;
        } else {
            title = R.string.prof_edit_cigs_non_smoker;
        }
        findPreference("cigs_per_day").setTitle(title);
    }

    @Override
    public void onSelectCountry(String country, String code) {
        // The warning depends on AppUtils.isUsOrJpCode accepting the new code but not the country
        // the screen loaded with. It compares against originalIdentity, so each such pick in one
        // session shows the dialog again, and the "shownUsD" flag is written each time.
        if (AppUtils.isUsOrJpCode(code) && !AppUtils.isUsOrJpCode(originalIdentity.getCountry())) {
            new UsWarningDialog().show(getFragmentManager(), null);

            SharedPreferences pref = getPreferenceScreen().getSharedPreferences();
            pref.edit().putBoolean("shownUsD", true).apply();
        }
        // The summary shows the country name while the identity stores the code, which onStop then
        // saves.
        countryPreference.setSummary(country);
        identity.setCountry(code);
    }
}
