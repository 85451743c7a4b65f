package com.obdarix.app;

import android.view.View;

class MenuDrawerListener implements android.support.v4.widget.x {

  final DrawerActivity activity;

  MenuDrawerListener(DrawerActivity activity) {
    this.activity = activity;
  }

  @Override
  public void a(int newState) {

  }

  @Override
  public void a(View drawerView, float slideOffset) {

  }

  /**
   * Any drawer other than the navigation drawer is treated as the device drawer and told it
   * closed.
   */
  @Override
  public void b(View drawerView) {
    if (drawerView.getId() != R.id.nav_drawer) {
      activity.deviceDrawer.onClosed();
    }
  }

  /**
   * Opening a drawer is tracked under one name for the navigation drawer and another for every
   * other drawer.
   */
  @Override
  public void a(View drawerView) {
    if (drawerView.getId() == R.id.nav_drawer) {
      com.google.android.gms.analytics.o tracker = ObdarixApp.getInstance().getTracker();
      tracker.a("MenuUserView");
      tracker.a(new com.google.android.gms.analytics.l().a());
    } else {
      com.google.android.gms.analytics.o tracker = ObdarixApp.getInstance().getTracker();
      tracker.a("MenuDeviceView");
      tracker.a(new com.google.android.gms.analytics.l().a());
    }
  }
}
