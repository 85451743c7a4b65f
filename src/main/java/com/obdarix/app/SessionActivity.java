/*
 * Base for screens that need a signed-in user. The session is checked on create and on every
 * start; a user id below 1 or a logged-out state leads to logout, which clears the session,
 * finishes the screen and calls the onLogOut hook. While the screen is in front, it logs out the
 * same way on a SessionExpiredEvent.
 */
package com.obdarix.app;

import android.os.Bundle;

import com.obdarix.app.network.SessionExpiredEvent;
import com.obdarix.app.network.SessionManager;

public abstract class SessionActivity extends BaseActivity {

  private long sessionStart;
  private boolean onBus;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkSession();
  }

  @Override
  protected void onStart() {
    super.onStart();
    checkSession();
  }

  private void checkSession() {
    sessionStart = SessionManager.getUserId();
    if (sessionStart < 1 || !SessionManager.isLoggedIn()) {
      logout();
    }
  }

  /**
   * A screen that is not on the bus by itself is put there while in front, for the event below.
   */
  @Override
  protected void onPostResume() {
    super.onPostResume();
    // onBus records that this class did the registering, so onPause unregisters only in that case
    // and leaves a subclass's own registration alone.
    onBus = !de.greenrobot.event.EventBus.getDefault().isRegistered(this);
    if (onBus) {
      de.greenrobot.event.EventBus.getDefault().register(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    if (onBus) {
      de.greenrobot.event.EventBus.getDefault().unregister(this);
      onBus = false;
    }
  }

  public void onEventMainThread(SessionExpiredEvent event) {
    if (!isFinishing()) {
      logout();
    }
  }

  public void logout() {
    SessionManager.logOut(this, true);
    finish();
    onLogOut();
  }

  protected void onLogOut() {
  }

  public long getSessionStart() {
    return sessionStart;
  }
}
