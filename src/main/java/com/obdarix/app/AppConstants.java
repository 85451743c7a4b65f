/*
 * Shared string constants: the GCM sender id, bundle keys for the notification message and for the
 * drawer item to open, and preference keys for notification sound and vibration.
 */
package com.obdarix.app;

public final class AppConstants {

  // GCM sender id
  public static final String GOOGLE_PROJECT_ID = "YOUR_GCM_SENDER_ID";
  public static final String BUNDLE_NOTIF_MESSAGE = "message_notif";
  public static final String PREF_NOTIF_SOUND = "notif_sound";
  public static final String PREF_NOTIF_VIBRATION = "notif_vibration";
  public static final String BUNDLE_DRAWER_ITEM = "Drawer.drawerItem";
  public static final String DRAWER_ITEM_BENEFITS_VIEW = "Drawer.benefits";
}
