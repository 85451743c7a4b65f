/*
 * Fragment that keeps its host as a SessionActivity from attach to detach. A host of any other
 * type fails the cast, and getSessionStart works only while the fragment is attached.
 */
package com.obdarix.app;

import android.app.Activity;

public class SessionFragment extends TrackedFragment {

  private SessionActivity activity;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.activity = (SessionActivity) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    this.activity = null;
  }

  protected SessionActivity getHostActivity() {
    return activity;
  }

  public long getSessionStart() {
    return activity.getSessionStart();
  }
}
