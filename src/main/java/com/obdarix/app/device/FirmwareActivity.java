/*
 * Runs a firmware update of the discovered BLE device and shows its progress. onStart registers on
 * the EventBus and the FirmwareController, takes the session's OadUpdater, and then either reports
 * a finished or failed state or calls start(). The device's version then arrives as a CharValue,
 * which picks a transfer speed and leads, through startWithSpeed, to a local chooser or a
 * download. verifyFirmware hands the image and speed to the updater and marks the transfer as
 * running. ProgressEvent updates the percent and time, and a StatusPair ends the run with a
 * success or error dialog. The programming flag survives recreation through the saved state.
 */
package com.obdarix.app.device;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obdarix.app.BaseActivity;
import com.obdarix.app.R;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.CharValue;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ble.OadUpdater;
import com.obdarix.app.ble.ProgressEvent;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ble.StatusPair;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.util.BuildFlags;
import com.obdarix.app.util.Logger;

public class FirmwareActivity extends BaseActivity {
    private static final String TAG = FirmwareActivity.class.getSimpleName();

    private final BleManager deviceManager = BleManager.getInstance(com.obdarix.app.ObdarixApp.getInstance());
    private final FirmwareController firmwareController = new FirmwareController(this);
    @Bind(R.id.firmware_disconnected) View mDisconnected;
    @Bind(R.id.firmware_progress) View mSquircle;
    @Bind(R.id.firmware_percent) TextView mPercent;
    @Bind(R.id.firmware_time) TextView mTime;
    @Bind(R.id.firmware_close) Button mCloseButton;
    private OadUpdater firmwareState;
    private AnimatorSet pulseAnimator;
    /**
     * Minor hardware revision of the session, read in onStart and sent with each download request.
     */
    private int hardwareMinor;
    /**
     * True from an accepted header until a StatusPair arrives. It guards Back and tells onStart,
     * after recreation, whether a transfer should still be running.
     */
    private boolean programming;
    /**
     * Transfer speed passed to acceptHeader; 16 unless startWithSpeed sets another value.
     */
    private int speed = 16;

    @Override
    protected String getScreenName() {
        return "FirmwareUpdateView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firmware_activity);
        ButterKnife.bind(this);
        if (savedInstanceState != null) {
            programming = savedInstanceState.getBoolean("programming");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("programming", programming);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Rescans only when the activity really ends, not when it is destroyed for recreation such
        // as rotation.
        if (isFinishing()) {
            deviceManager.rescan();
        }
    }

    @OnClick(R.id.firmware_close)
    public void onClose() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // During a transfer, Back opens a confirmation tagged "back" instead of leaving; a
        // StatusPair dismisses that dialog.
        if (programming) {
            new FirmwareCloseDialog().show(getFragmentManager(), "back");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
        firmwareController.register();
        if (deviceManager.getDiscovery() == null) {
            finish();
        } else {
            firmwareState = deviceManager.getDiscovery().getController();
            hardwareMinor = deviceManager.getDiscovery().getHardwareMinor();
            // An update that has already finished is shown as success at once; the zero resource
            // id is never read on that path.
            if (firmwareState.isComplete()) {
                onEventMainThread(new StatusPair(true, 0));
            } else if (firmwareState.isConnected()) {
                // After recreation mid-transfer, a transfer that is still running just gets its
                // pulse back, while one that has stopped is reported as an error.
                if (programming) {
                    if (firmwareState.isProgramming()) {
                        animateSquircle();
                    } else {
                        onEventMainThread(new StatusPair(false, R.string.firmware_error));
                    }
                } else {
                    Fragment speedFragment = getFragmentManager().findFragmentByTag("FwSpeed");
                    Fragment chooseFragment = getFragmentManager().findFragmentByTag("ChooseFirmwareDialog");
                    // An open speed or firmware chooser means the user is still choosing, so the
                    // update is not started a second time.
                    if (speedFragment == null && chooseFragment == null) {
                        startIfVerified();
                    }
                }
            } else {
                onEventMainThread(new StatusPair(false, R.string.firmware_error));
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        firmwareController.unregister();
    }

    private void startIfVerified() {
        if (firmwareState.start()) {
            animateSquircle();
        } else {
            showFailure(R.string.firmware_error1);
        }
    }

    /**
     * Scales the progress shape between 100% and 105% on both axes, half a second each way, until
     * the StatusPair handler calls pulseAnimator.end().
     */
    private void animateSquircle() {
        ObjectAnimator oa1 = ObjectAnimator.ofFloat(mSquircle, "scaleX", 1f, 1.05f);
        oa1.setRepeatCount(ObjectAnimator.INFINITE);
        oa1.setRepeatMode(ObjectAnimator.REVERSE);
        oa1.setDuration(500);
        ObjectAnimator oa2 = ObjectAnimator.ofFloat(mSquircle, "scaleY", 1f, 1.05f);
        oa2.setRepeatCount(ObjectAnimator.INFINITE);
        oa2.setRepeatMode(ObjectAnimator.REVERSE);
        oa2.setDuration(500);
        pulseAnimator = new AnimatorSet();
        pulseAnimator.playTogether(oa1, oa2);
        pulseAnimator.start();
    }

    public void onEventMainThread(StateChangeEvent event) {
        mDisconnected.setVisibility(event.state == ConnectionState.CONNECTED ? View.INVISIBLE : View.VISIBLE);
    }

    public void onEventMainThread(CharValue event) {
        char version = event.getValue();
        // Before KitKat, speed 50 is always used. Later versions use 16 unless a "failure" flag is
        // stored in the "firmware" preferences, in which case the user picks the speed through
        // FirmwareSpeedDialog.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            startWithSpeed(version, 50);
        } else if (getSharedPreferences("firmware", Context.MODE_PRIVATE).getBoolean("failure", false)) {
            FirmwareSpeedDialog.newInstance(version).show(getFragmentManager(), "FwSpeed");
        } else {
            startWithSpeed(version, 16);
        }
    }

    final void startWithSpeed(char version, int speed) {
        this.speed = speed;
        // Builds with the local-firmware flag let the user choose an image. Other builds download
        // by version and hardware minor, or fail at once with a network error when offline.
        if (BuildFlags.isLocalFirmware()) {
            firmwareController.showChooser(version);
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            firmwareController.requestDownload(version, hardwareMinor);
            mTime.setText(R.string.g_loading);
        } else {
            onEventMainThread(new StatusPair(false, R.string.error_net_title));
        }
    }

    void verifyFirmware(byte[] bytes) {
        // A rejected header leaves programming false and ends the run with an error.
        if (firmwareState.acceptHeader(bytes, speed)) {
            programming = true;
            // Keeps the screen awake for the whole transfer; the StatusPair handler clears the
            // flag.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            Logger.error(TAG, "Wrong firmware file");
            onEventMainThread(new StatusPair(false, R.string.firmware_error5));
        }
    }

    public void onEventMainThread(ProgressEvent event) {
        mPercent.setText(event.getPercent() + " %");
        int seconds = event.getRemainingSecs();
        // Splits the remaining seconds into minutes and seconds; for example, 125 passes 2 and 5
        // to the format string.
        mTime.setText(getString(R.string.firmware_time, seconds / 60, seconds % 60));
    }

    public void onEventMainThread(StatusPair event) {
        // Ends the run in every case: clears programming and keep-screen-on, blanks both texts,
        // stops the pulse, hides the shape and shows the close button, then picks the result
        // dialog.
        programming = false;
        Fragment fragment = getFragmentManager().findFragmentByTag("back");
        if (fragment instanceof DialogFragment) {
            ((DialogFragment)fragment).dismiss();
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPercent.setText(null);
        mTime.setText(null);
        if (pulseAnimator != null) {
            pulseAnimator.end();
        }
        mSquircle.setVisibility(View.INVISIBLE);
        mCloseButton.setVisibility(View.VISIBLE);
        if (event.getEnabled()) {
            if (getFragmentManager().findFragmentByTag("success") == null) {
                new FirmwareSuccessDialog().show(getFragmentManager(), "success");
                trackPopShow("action_firmwareUpdate_success");
            }
        } else {
            showFailure(event.getValue());
        }
    }

    private void showFailure(int resId) {
        // No error dialog is shown when a success or error dialog is already up, so the first
        // result wins.
        if (getFragmentManager().findFragmentByTag("success") == null &&
                getFragmentManager().findFragmentByTag("failure") == null) {
            FirmwareErrorDialog.newInstance(resId).show(getFragmentManager(), "failure");
            trackPopShow("action_firmwareUpdate_fail");
        }
    }

    public FirmwareController getController() {
        return firmwareController;
    }
}
