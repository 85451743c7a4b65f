package com.obdarix.app;

import android.os.Bundle;

/**
 * Receives the pushed messages and shows each one as a notification.
 */
public class PushListenerService extends com.google.android.gms.gcm.GcmListenerService {

  @Override
  public void onMessageReceived(String from, Bundle data) {
    new NotificationHelper(this).showNotification(data);
  }
}
