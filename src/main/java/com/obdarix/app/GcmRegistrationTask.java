/*
 * Background job that waits for a network connection, obtains a GCM registration token from
 * InstanceID for the app's sender id, and sends it to the server together with the device's
 * terminal address and Android id. When Google Play Services is not available, the job does
 * nothing.
 */
package com.obdarix.app;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.obdarix.app.login.DeviceInfoProvider;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.app.util.Logger;

import java.io.IOException;

public class GcmRegistrationTask extends com.path.android.jobqueue.Job {

  public static final String TAG = GcmRegistrationTask.class.getSimpleName();

  public GcmRegistrationTask() {
    // Priority 100 and grouped under "100", so jobs in that group run one after another; the queue
    // holds the job until it sees a network connection.
    super(new com.path.android.jobqueue.Params(100).groupBy(String.valueOf(100)).requireNetwork());
  }

  @Override
  public void onRun() {
    final ObdarixApp app = ObdarixApp.getInstance();
    if (isPlayServicesAvailable(app)) {
      registerGcm(app);
    }
  }

  @Override
  public void onAdded() {
  }

  @Override
  protected boolean shouldReRunOnThrowable(Throwable t) {
    // Failures are not retried. A token fetch IOException is already caught and logged in
    // registerGcm.
    return false;
  }

  @Override
  protected void onCancel() {
  }

  private boolean isPlayServicesAvailable(Context context) {
    return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
  }

  private void registerGcm(Context context) {
    try {
      String regid = com.google.android.gms.iid.InstanceID.getInstance(context).getToken(AppConstants.GOOGLE_PROJECT_ID, "GCM");
      sendTokenToServer(regid);
    } catch (IOException e) {
      Logger.errorWithThrowable(TAG, "could not get registration id", e);
    }
  }

  private void sendTokenToServer(String token) {
    Logger.info(TAG, "registration id received");
    ObdarixService obdarixService = ObdarixApi.getService();
    DeviceInfoProvider provider = ObdarixApp.getInstance().getDeviceInfoProvider();
    obdarixService.sendGcmToken(token, provider.getTerminalAddress(), provider.getAndroidId());
  }
}
