/*
 * Shows the app's top-level settings screen: a preference list loaded from XML, a toolbar inserted
 * above it, and a message line that shows the installed version. On first creation it queues
 * notification, privacy and version-check jobs, or puts them off until a ConnectivityEvent reports
 * a connection. ConnectivityEvent and VersionEvent reach the two onEventMainThread handlers only
 * while the fragment is resumed. The three boolean flags carry a deferred load and an outstanding
 * version check across those gaps. Sub-screen clicks go to the listener classes, and the one
 * started for a result comes back through onActivityResult.
 */
package com.obdarix.app.preferences;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ConnectivityEvent;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.util.AppUtils;

public class SettingsHomeFragment
extends PreferenceFragment
{

/**
 * Set in onAttach and cleared in onDetach. Because of the cast, the host must be a DrawerActivity
 * or onAttach throws ClassCastException.
 */
private DrawerActivity activity;
private TextView versionView;

/**
 * True when first creation found no network. The next connected ConnectivityEvent runs
 * subscribeToSync and clears it.
 */
private boolean mPendingLoad;
/**
 * True from queuing a VersionCheckRequest until its VersionEvent arrives, including across pauses.
 */
private boolean mVersionPending;
/**
 * Copy of mVersionPending taken in onPause. If a check was still outstanding, onResume queues a
 * new one, because a VersionEvent posted while unregistered is not handled here.
 */
private boolean mVersionResend;


@Override
public void onAttach(Activity activity)
{
super.onAttach(activity);
this.activity = (DrawerActivity) activity;
}

@Override
public void onDetach()
{
super.onDetach();
activity = null;
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
Bundle savedInstanceState)
{
ViewGroup layout = (ViewGroup)super.onCreateView(inflater,container,savedInstanceState);

if(layout==null)
return layout;

Toolbar toolbar =
(Toolbar) inflater.inflate(R.layout.app_settings_toolbar , layout, false);
layout.addView(toolbar, 0, new ViewGroup.LayoutParams(
ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
activity.setupToolbar(toolbar, android.support.v4.content.ContextCompat.getColor(getActivity(),R.color.teal));

inflater.inflate(R.layout.app_settings_message,layout,true);
versionView = (TextView) layout.findViewById(R.id.prefs_message);
showVersion();

return layout;
}

@Override
public void onActivityCreated(Bundle savedInstanceState)
{
super.onActivityCreated(savedInstanceState);

addPreferencesFromResource(R.xml.pref_app);

SubPreferenceClickListener listener = new SubPreferenceClickListener(this);

findPreference("screen_features").setOnPreferenceClickListener(listener);
findPreference("screen_notifs").setOnPreferenceClickListener(listener);
findPreference("screen_privacy").setOnPreferenceClickListener(listener);
findPreference("screen_about").setOnPreferenceClickListener(listener);

findPreference("screen_apps").setOnPreferenceClickListener(
new LinkedAppsClickListener(this));

findPreference("screen_support").setOnPreferenceClickListener(
new SubPreferenceResultClickListener(this));

// Runs only on first creation, so recreation from saved state does not queue the jobs again or set
// a pending load.
if(savedInstanceState == null)
{
if(NetworkUtils.isNetworkAvailable(getActivity()))
subscribeToSync();
else
mPendingLoad = true;
}
}

@Override
public void onStart()
{
com.crashlytics.android.Crashlytics.log("onStart " + getClass().getCanonicalName());

super.onStart();

com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
tracker.setScreenName("SettingsHomeView");
tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
// 40 is the request code SubPreferenceResultClickListener passes. Only that request with result
// code 1 switches the drawer item; every other result takes the default handling.
if(requestCode==40 && resultCode==1)
activity.selectDrawerItem(R.id.drawer_activity);
else
super.onActivityResult(requestCode,resultCode,data);
}

@Override
public void onResume()
{
super.onResume();
// Paired with the EventBus unregister(this) call in onPause, so the event handlers below only run
// while the fragment is resumed.
de.greenrobot.event.EventBus.getDefault().register(this);
if(mVersionResend)
{
mVersionResend = false;
ObdarixApp.getInstance().getJobManager().addJobInBackground(new VersionCheckRequest());
}
}

@Override
public void onPause()
{
super.onPause();
de.greenrobot.event.EventBus.getDefault().unregister(this);
mVersionResend = mVersionPending;
}

public void onEventMainThread(ConnectivityEvent e)
{
if(e.getConnected() && mPendingLoad)
{
subscribeToSync();
mPendingLoad = false;
}
}

private void subscribeToSync()
{
com.path.android.jobqueue.JobManager bus = ObdarixApp.getInstance().getJobManager();

bus.addJobInBackground(new NotifSettingsRequest());
bus.addJobInBackground(new PrivacySettingsRequest());
bus.addJobInBackground(new VersionCheckRequest());
mVersionPending = true;
}

private void showVersion()
{
String current = AppUtils.getVersionName(getActivity());
String v = getString(R.string.pref_version) + ": " + current;
// setText replaces the earlier text, so each VersionEvent starts from a fresh line before
// appending its status, instead of stacking messages.
versionView.setText(v + '\n');
}

public void onEventMainThread(VersionEvent e)
{
String current = AppUtils.getVersionName(getActivity());
String latest = e.getVersion();
mVersionPending = false;

showVersion();
// activity is non-null here because this handler only runs while registered, between onResume and
// onPause, which lie inside attach and detach.
if(VersionUtils.isUpToDate(current,latest))
versionView.append(activity.getString(R.string.pref_version_newest));
else
versionView.append(activity.getString(R.string.pref_version_old));
}

}
