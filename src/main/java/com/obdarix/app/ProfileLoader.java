/*
 * Loader that reads the signed-in user's identity and smoker profile and, for a user who still
 * smokes, today's cigarette count, then packs them into a ProfileResult. The three bus event
 * handlers only call onContentChanged, so the data is loaded again.
 */
package com.obdarix.app;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;
import com.obdarix.app.data.CigaretteStore;
import com.obdarix.app.network.DeviceBatteryInfo;
import com.obdarix.app.network.ApiQuery;
import com.obdarix.app.network.ApiRetryPolicy;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.Identity;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfile;

class ProfileLoader extends BusAwareLoader<ProfileResult> {

  @SuppressWarnings("FieldCanBeLocal") private ProfileStore profileStore;
  @SuppressWarnings("FieldCanBeLocal") private CigaretteStore countStore;

  public ProfileLoader(Context context) {
    super(context);
    profileStore = new ProfileStore(getContext());
    countStore = new CigaretteStore(getContext());
  }

  @Override
  public ProfileResult loadInBackground() {
    return load();
  }

  public ProfileResult load() {
    long userId = SessionManager.getUserId();
    Identity summary = profileStore.getUserProfile(userId);
    SmokerProfile profile = profileStore.getSmokerProfile(userId);
    // The count is looked up only when the profile exists and says the user still smokes;
    // otherwise it is 0. new LocalDate() is today in the default time zone.
    int count = profile != null && profile.isStillSmoking() ? countStore.getCount(userId, new org.joda.time.LocalDate()) :
      0;
    return new ProfileResult(profile, summary, count);
  }

  public void onEventMainThread(DeviceBatteryInfo deviceBatteryInfo) {
    onContentChanged();
  }

  public void onEventMainThread(ApiQuery apiQuery) {
    onContentChanged();
  }

  public void onEventMainThread(ApiRetryPolicy apiRetryPolicy) {
    onContentChanged();
  }
}
