/*
 * Account settings screen that hosts ProfileSettingsFragment and runs logout. onLogOut shows a
 * confirmation dialog. startLogOut then either queues a LogOutRequest and waits for LogOutResult
 * over EventBus, or logs out locally at once when offline. In both paths finishLogout ends the
 * session through SessionManager and closes the activity.
 */
package com.obdarix.app.profile;

import android.os.Bundle;
import android.view.View;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;

public class ProfileSettingsActivity
extends SessionActivity
{
@Override
protected String getScreenName()
{ return "UserAccountView"; }

/**
 * Set once the logout job is queued. While it is true onBackPressed does nothing, so the user
 * cannot leave before LogOutResult arrives.
 */
private boolean loggingOut = false;


@Override
protected void onCreate(Bundle savedInstanceState)
{
super.onCreate(savedInstanceState);
setContentView(R.layout.prof_settings_activity);
// Paired with unregister in onDestroy, so a LogOutResult delivered while the activity is stopped is
// still handled here.
de.greenrobot.event.EventBus.getDefault().register(this);

// Only on first creation. After recreation the fragment manager restores the existing fragment, so
// adding another would duplicate it.
if(savedInstanceState==null)
getFragmentManager().beginTransaction()
.add(R.id.container,new ProfileSettingsFragment())
.commit();
}

@Override
protected void onDestroy()
{
de.greenrobot.event.EventBus.getDefault().unregister(this);
super.onDestroy();
}

@Override
public void onBackPressed()
{
if(!loggingOut)
super.onBackPressed();
}

public void onLogOut(View view)
{
new LogOutConfirmDialogFragment().show(getFragmentManager(),null);
}

void startLogOut()
{
if(NetworkUtils.isNetworkAvailable(this))
{
ObdarixApp.getInstance().getJobManager().addJobInBackground(new LogOutRequest());
showProgress();
loggingOut = true;
}
else
finishLogout();
}

public void onEventMainThread(LogOutResult result)
{ finishLogout(); }

private void finishLogout()
{
SessionManager.logOut(this,false);
finish();
}

}
