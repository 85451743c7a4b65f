/*
 * Shows the add-device screen and keeps it in step with the Bluetooth LE connection state.
 * onCreate takes the shared BleManager and stops it fully. onResume then starts it if Bluetooth is
 * on; otherwise it asks the user to turn Bluetooth on, and onActivityResult either starts the
 * manager or aborts setup. While resumed, the fragment is registered on the default EventBus, and
 * each StateChangeEvent goes to updateConnectionState, which sets the retry button, messages and
 * ripple animation for that state. The host activity serves both as DeviceSetupListener and as
 * AddObdarixActivity, for toolbar setup and scan retries.
 */
package com.obdarix.app.device;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionFragment;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.ui.view.CanvasAnimationView;
import com.obdarix.app.ui.view.RippleAnimation;

public class AddDeviceFragment extends SessionFragment {

    /**
     * Same object as listener, cast to AddObdarixActivity so the fragment can install its toolbar
     * and call retryScan.
     */
    AddObdarixActivity activity2;

    private DeviceSetupListener listener;
    private BleManager deviceManager;

    private CanvasAnimationView animationView;
    private TextView messageView;
    private TextView centerMessageView;
    private Button installButton;

    /**
     * The host must implement DeviceSetupListener and be an AddObdarixActivity, or these casts
     * throw. Both references are cleared in onDetach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (DeviceSetupListener) activity;
        activity2 = (AddObdarixActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        activity2 = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fullStop runs once per fragment creation, before any start call in onResume or
        // onActivityResult.
        deviceManager = BleManager.getInstance(getActivity());
        deviceManager.fullStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_add_fragment, container, false);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // Needs activity2, which onAttach sets before onCreateView runs in the fragment lifecycle.
        activity2.setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar supportActionBar = activity2.getSupportActionBar();
        assert supportActionBar != null;
        // The Up arrow is shown only when the listener reports that the first device is being
        // added.
        supportActionBar.setDisplayHomeAsUpEnabled(listener.isAddingFirstDevice());

        messageView = (TextView) view.findViewById(R.id.install_message);
        centerMessageView = (TextView) view.findViewById(R.id.install_center_msg);
        installButton = (Button) view.findViewById(R.id.install_button);

        // updateConnectionState shows this button only in the DISCONNECTED state; pressing it asks
        // the host to scan again.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity2.retryScan();
            }
        });

        animationView = (CanvasAnimationView) view.findViewById(R.id.animation_view);
        int color = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.gray);
        RippleAnimation animation = new RippleAnimation(5000, color);
        animationView.setCanvasAnimation(animation);
        animationView.advanceAnimation();

        // Bounces the arrow: translationY goes from 0 to 30 dp, converted to pixels for the screen
        // density, over 1000 ms, then back, repeating without end.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view.findViewById(R.id.install_arrow), "translationY",
                0, DisplayUtils.dpToPx(getActivity(), 30));

        anim.setDuration(1000);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.start();

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // When Bluetooth is already on, the UI is refreshed from getState right away, because the
        // event subscription below only reports later changes.
        if (deviceManager.isBluetoothEnabled()) {
            deviceManager.start();
            updateConnectionState(deviceManager.getState());
        } else {
            // Request code 31 must match the check in onActivityResult, where the result decides
            // whether the manager starts or setup is aborted.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 31);
        }
        // Registered here and unregistered in onPause, so state events reach the views only while
        // the fragment is resumed.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 31 are handed to the superclass unchanged.
        if (requestCode == 31) {
            // Declining to enable Bluetooth ends setup through the listener instead of leaving the
            // screen waiting.
            if (resultCode == Activity.RESULT_OK) {
                deviceManager.start();
            } else {
                listener.onSetupAborted();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * EventBus finds this method by its onEventMainThread name and calls it on the main thread, so
     * the view changes made in updateConnectionState are allowed.
     */
    public void onEventMainThread(StateChangeEvent event) {
        updateConnectionState(event.state);
    }

    /**
     * Maps each state to the visibility of the retry button, center message and animation, and to
     * the main message text. For example, SCANNING hides the button and shows both the animation
     * and the second scanning text. Any state other than these four leaves the views as they are.
     */
    private void updateConnectionState(ConnectionState state) {
        if (state == ConnectionState.CONNECTED) {
            installButton.setVisibility(View.INVISIBLE);
            // Passing null clears the main message once connected.
            messageView.setText(null);
            centerMessageView.setVisibility(TextView.GONE);
            animationView.setVisibility(View.GONE);
        } else if (state == ConnectionState.DISCONNECTED) {
            installButton.setVisibility(View.VISIBLE);
            messageView.setText(R.string.install_start_msg);
            centerMessageView.setVisibility(TextView.GONE);
            animationView.setVisibility(View.GONE);
        } else if (state == ConnectionState.SCANNING) {
            installButton.setVisibility(View.INVISIBLE);
            messageView.setText(R.string.install_scanning);
            centerMessageView.setVisibility(TextView.VISIBLE);
            centerMessageView.setText(R.string.install_scanning2);
            animationView.setVisibility(View.VISIBLE);
        } else if (state == ConnectionState.CONNECTING) {
            installButton.setVisibility(View.INVISIBLE);
            messageView.setText(R.string.install_connecting);
            centerMessageView.setVisibility(TextView.VISIBLE);
            centerMessageView.setText(R.string.install_connecting2);
            animationView.setVisibility(View.VISIBLE);
        }
    }
}
