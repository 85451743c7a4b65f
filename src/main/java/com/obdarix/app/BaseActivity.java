/*
 * Base for the app's screens. It wraps the context with the Calligraphy font wrapper, logs
 * lifecycle steps to Crashlytics, sends an Analytics screen view on each start when a subclass
 * names the screen, and offers snackbars and a progress overlay. A single static
 * ConnectivityMonitor serves all instances and reports to the most recently created one; when the
 * connection returns, the snackbar left by a network error is dismissed. The overlay's state is
 * saved under "progress", so a recreated screen shows it again.
 */
package com.obdarix.app;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.network.ConnectivityListener;
import com.obdarix.app.network.ConnectivityMonitor;

public abstract class BaseActivity extends android.support.v7.app.AppCompatActivity implements ConnectivityListener {

  /**
   * Created by the first activity's onCreate and kept afterwards; it holds one listener at a time.
   */
  private static ConnectivityMonitor networkWatcher;

  private Snackbar snackbar;
  private Snackbar networkSnackbar;

  private boolean started = false;
  private boolean resumed = false;
  private boolean progressShowing = false;

  @Override
  protected void attachBaseContext(Context newBase) {
    super.attachBaseContext(uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper.wrap(newBase));
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    com.crashlytics.android.Crashlytics.getInstance().core.log("onCreate " + getClass().getCanonicalName());
    super.onCreate(savedInstanceState);
    if(networkWatcher == null){
      networkWatcher = new ConnectivityMonitor(this);
    }
    networkWatcher.setListener(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    dismissSnackbar();
    // Clears the listener only if no newer activity has claimed it, since another screen can be
    // created before this one is destroyed.
    if(networkWatcher.getListener() == this){
      networkWatcher.setListener(null);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("progress", progressShowing);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Runs after onStart. The new instance starts with progressShowing false, so showProgress does
    // show the overlay.
    if (savedInstanceState.getBoolean("progress", false)) {
      showProgress();
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (getScreenName() != null) {
      com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
      tracker.setScreenName(getScreenName());
      tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
    started = true;
  }

  /**
   * Return a name to get an Analytics screen view in onStart; the default null sends none.
   */
  protected String getScreenName() {
    return null;
  }

  @Override
  protected void onStop() {
    super.onStop();
    started = false;
  }

  @Override
  protected void onResume() {
    com.crashlytics.android.Crashlytics.getInstance().core.log("onResume " + getClass().getCanonicalName());
    super.onResume();
    resumed = true;
  }

  @Override
  protected void onPause() {
    com.crashlytics.android.Crashlytics.getInstance().core.log("onPause " + getClass().getCanonicalName());
    super.onPause();
    resumed = false;
  }

  public boolean isActivityResumed() {
    return resumed;
  }

  @Override
  public void onBackPressed() {
    // Pops the framework fragment back stack first, not the support one, and leaves the screen
    // only when that stack is empty.
    if (getFragmentManager().getBackStackEntryCount() > 0) {
      getFragmentManager().popBackStack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  public void onConnectionChanged(boolean newState) {
    // Acts only when the connection returns after a network error snackbar was shown;
    // dismissSnackbar then hides whichever snackbar was shown last.
    if(newState && networkSnackbar != null){
      dismissSnackbar();
    }
  }

  public Snackbar showPassiveNetworkError(){
    networkSnackbar = showSnackbarRes(R.string.error_net_passive);
    return networkSnackbar;
  }

  public Snackbar showNetworkError(){
    networkSnackbar = showSnackbarRes(R.string.error_net_title);
    return networkSnackbar;
  }

  public Snackbar showSnackbarRes(int messageRes){
    return showSnackbar(getText(messageRes));
  }

  public Snackbar showSnackbar(CharSequence message){
    View contentView = findViewById(android.R.id.content);
    // Without a content view nothing is shown and null is returned, so callers must allow for
    // null.
    if(contentView != null){
      snackbar = Snackbar.make(contentView, message, Snackbar.LENGTH_LONG);
      snackbar.show();
      return snackbar;
    } else {
      return null;
    }
  }

  public void dismissSnackbar(){
    if(snackbar != null){
      snackbar.dismiss();
      snackbar = null;
    }
    networkSnackbar = null;
  }

  public void showProgress() {
    showProgressScreen(null, true);
  }

  private void showProgressScreen(final CharSequence message, boolean blocking) {
    // Repeated calls while the overlay is showing do nothing; only hideProgress resets
    // progressShowing.
    if (!progressShowing) {
      progressShowing = true;
      // Reuses an overlay that is already present, or inflates one and adds it over the content so
      // it fills the window.
      View view = findViewById(R.id.progress_screen);
      if (view == null) {
        view = getLayoutInflater().inflate(R.layout.progress_screen, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT));
      }
      // Non-blocking mode hides the progress_block part and keeps the rest of the overlay visible.
      view.findViewById(R.id.progress_block).setVisibility(blocking ? View.VISIBLE : View.GONE);
      view.setVisibility(View.VISIBLE);
      view.setAlpha(0f);
      view.animate().alpha(1f).withEndAction(null);
    }

  }

  public void hideProgress() {
    if (progressShowing) {
      progressShowing = false;
      final View view = findViewById(R.id.progress_screen);
      if (view != null && view.getVisibility() == View.VISIBLE) {
        // Fades out, then sets GONE so the transparent overlay stops taking part in layout and
        // touches.
        view.animate().alpha(0f).withEndAction(new Runnable() {
          @Override
          public void run() {
            view.setVisibility(View.GONE);
          }
        });
      }
    }
  }

  public void trackButtonPress(String label) {
    ObdarixApp.getInstance().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
      .setCategory("ui_action")
      .setAction("button_press")
      .setLabel(label)
      .build());
  }

  public void trackPopShow(String label) {
    ObdarixApp.getInstance().getTracker().send(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
      .setCategory("event_action")
      .setAction("pop_show")
      .setLabel(label)
      .build());
  }
}
