/*
 * Drawer listener for DrawerActivity's layout, which holds the navigation drawer and at least one
 * other drawer. Opening either kind sends an Analytics screen view, and closing any drawer other
 * than the navigation one tells the device drawer that it closed.
 */
package com.obdarix.app;

import android.view.View;

class MenuDrawerListener implements android.support.v4.widget.DrawerLayout.DrawerListener {

  final DrawerActivity activity;

  MenuDrawerListener(DrawerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDrawerStateChanged(int newState) {

  }

  @Override
  public void onDrawerSlide(View drawerView, float slideOffset) {

  }

  @Override
  public void onDrawerClosed(View drawerView) {
    // Any drawer whose id is not nav_drawer counts as the device drawer here.
    if (drawerView.getId() != R.id.nav_drawer) {
      activity.deviceDrawer.onClosed();
    }
  }

  @Override
  public void onDrawerOpened(View drawerView) {
    if (drawerView.getId() == R.id.nav_drawer) {
      com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
      tracker.setScreenName("MenuUserView");
      tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    } else {
      com.google.android.gms.analytics.Tracker tracker = ObdarixApp.getInstance().getTracker();
      tracker.setScreenName("MenuDeviceView");
      tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }
  }
}
