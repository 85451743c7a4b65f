/*
 * Runs the modes section of the device drawer, a sliding frame of up to three cards, each showing
 * a stored mode of the current device, with add and delete controls. refreshModes fills the cards
 * from ModesStore. It runs on register, when the device id changes, and whenever an ApiRequestBody
 * arrives on the EventBus after a store write. Adding and deleting go through ModesSyncTask2,
 * which writes the store in the background and then queues a server sync, so the cards change only
 * once that write posts its event. register subscribes the panel and unregister drops the
 * subscription.
 */
package com.obdarix.app.device;

import android.animation.ObjectAnimator;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ApiRequestBody;
import com.obdarix.app.ui.view.ModesRelativeLayout;

import java.util.List;

public class DeviceModesPanel {
    private final DeviceDrawerFragment fragment;
    private final ModesStore modesStore;

    private View mainFrame;
    private ModesRelativeLayout modesFrame;
    private View modesHeader;
    private View addButton;
    /**
     * Records which frame is showing, so toggleExpanded can pick a direction and collapse can skip
     * its animations when already collapsed.
     */
    private boolean expanded = false;
    private View emptyView;

    private CardView card1;
    private CardView card2;
    private CardView card3;
    private TextView button1;
    private TextView button2;
    private TextView button3;
    private TextView text1;
    private TextView text2;
    private TextView text3;

    /**
     * Local id of the device whose modes are on screen. The value -1 means none, so
     * onDeviceChanged reloads for any other id.
     */
    private long lastDeviceId = -1L;
    /**
     * The list last shown, which applyMode and deleteMode use to map a card position back to a
     * Mode. It stays null until refreshModes has found a device.
     */
    private List<Mode> modes;

    public DeviceModesPanel(final DeviceDrawerFragment f, View drawerRoot) {
        fragment = f;
        modesStore = new ModesStore(drawerRoot.getContext());
        mainFrame = drawerRoot.findViewById(R.id.drawer_main_frame);
        modesFrame = (ModesRelativeLayout) drawerRoot.findViewById(R.id.drawer_modes_frame);
        modesHeader = drawerRoot.findViewById(R.id.drawer_modes);
        modesHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExpanded();
            }
        });
        addButton = drawerRoot.findViewById(R.id.drawer_modes_fab);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        emptyView = drawerRoot.findViewById(R.id.modes_empty);

        card1 = (CardView) drawerRoot.findViewById(R.id.modes_card_1);
        card2 = (CardView) drawerRoot.findViewById(R.id.modes_card_2);
        card3 = (CardView) drawerRoot.findViewById(R.id.modes_card_3);
        button1 = (TextView) drawerRoot.findViewById(R.id.modes_button_1);
        button2 = (TextView) drawerRoot.findViewById(R.id.modes_button_2);
        button3 = (TextView) drawerRoot.findViewById(R.id.modes_button_3);
        text1 = (TextView) drawerRoot.findViewById(R.id.modes_text_1);
        text2 = (TextView) drawerRoot.findViewById(R.id.modes_text_2);
        text3 = (TextView) drawerRoot.findViewById(R.id.modes_text_3);
        // One listener serves all three cards, and applyMode tells them apart by the clicked
        // view's id.
        View.OnClickListener cardListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyMode(v.getId());
            }
        };
        card1.setOnClickListener(cardListener);
        card2.setOnClickListener(cardListener);
        card3.setOnClickListener(cardListener);

        // The three delete buttons share this listener, and deleteMode maps their ids to positions
        // in the shown list.
        View.OnClickListener deleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMode(v.getId());
            }
        };
        drawerRoot.findViewById(R.id.modes_delete_1).setOnClickListener(deleteListener);
        drawerRoot.findViewById(R.id.modes_delete_2).setOnClickListener(deleteListener);
        drawerRoot.findViewById(R.id.modes_delete_3).setOnClickListener(deleteListener);
    }

    public void register() {
        EventBus.getDefault().register(this);
        // Loads at once because ApiRequestBody events posted while the panel was not registered
        // were never received.
        refreshModes();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        // Forgets the shown device, so the next onDeviceChanged reloads even for the same id.
        lastDeviceId = -1;
    }

    final void toggleExpanded() {
        if(!expanded) {
            expand();
        } else {
            collapse();
        }
    }

    public void expand() {
        expanded = true;
        // Animates the yFraction property of both frames: expanding moves the main frame to -1 and
        // the modes frame to 0, and collapse moves them back to 0 and 1.
        ObjectAnimator.ofFloat(mainFrame, "yFraction", -1).start();
        ObjectAnimator.ofFloat(modesFrame, "yFraction", 0).start();
        modesHeader.setBackgroundResource(R.drawable.modes_bg_top);

        // Each expand reports a screen view to the analytics tracker and also an action through
        // the fragment.
        Tracker t = ObdarixApp.getInstance().getTracker();
        t.setScreenName("MenuDeviceModeView");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        fragment.trackAction("action_device_mode");
    }

    public void collapse() {
        if(expanded) {
            expanded = false;
            ObjectAnimator.ofFloat(mainFrame, "yFraction", 0).start();
            ObjectAnimator.ofFloat(modesFrame, "yFraction", 1).start();
            modesHeader.setBackgroundResource(R.drawable.modes_bg_bottom);
        }
    }

    final void showAddDialog() {
        AddModeDialog d = new AddModeDialog();
        // Making the drawer fragment the target lets the dialog reach it through getTargetFragment
        // after it is shown.
        d.setTargetFragment(fragment, 0);
        d.show(fragment.getActivity().getFragmentManager(), "addMode");

        fragment.trackAction("action_deviceMode_add");
    }

    /**
     * The first value comes from twist on hardware "1.0" and from power otherwise, the same
     * split bindMode uses for V and W. The cards refresh once the store sends its ApiRequestBody.
     */
    void addMode(String name) {
        int power = "1.0".equals(getDevice().getHardwareVersion()) ? getDevice().getTwist()
                : getDevice().getPower();
        Mode mode = new Mode(name, power, getDevice().getMaxTemperature(), getDevice().getAlarm());
        ModesSyncTask2.enqueueSave(mode, getDevice().getLocalId());
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(ApiRequestBody rb) {
        refreshModes();
    }

    public void onDeviceChanged(long deviceId) {
        // The same id skips the reload, because its cards are already current or will be refreshed
        // by the next ApiRequestBody.
        if(deviceId != lastDeviceId) {
            refreshModes();
        }
    }

    private void refreshModes() {
        Device device = getDevice();
        // With no device, the cards keep their previous content and lastDeviceId is left
        // unchanged.
        if(device != null) {
            long deviceId = device.getLocalId();
            showModes(modesStore.getModes(deviceId));
            lastDeviceId = deviceId;
        }
    }

    private void showModes(List<Mode> modes) {
        this.modes = modes;
        // Three is the card limit, so the add button hides once three modes exist. With four or
        // more modes, only the first three are shown.
        addButton.setVisibility(modes.size() < 3 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(modes.isEmpty() ? View.VISIBLE : View.GONE);
        // Card slot i shows only when the list has more than i entries, so two modes show cards 1
        // and 2 and hide card 3.
        if(modes.size()>0) {
            card1.setVisibility(View.VISIBLE);
            button1.setText(modes.get(0).getName());
            bindMode(modes.get(0), text1);
        } else {
            card1.setVisibility(View.GONE);
        }
        if(modes.size()>1) {
            card2.setVisibility(View.VISIBLE);
            button2.setText(modes.get(1).getName());
            bindMode(modes.get(1), text2);
        } else {
            card2.setVisibility(View.GONE);
        }
        if(modes.size()>2) {
            card3.setVisibility(View.VISIBLE);
            button3.setText(modes.get(2).getName());
            bindMode(modes.get(2), text3);
        } else {
            card3.setVisibility(View.GONE);
        }
    }

    private void bindMode(Mode mode, TextView textView) {
        // Power is stored in thousandths: a stored 12500 is shown as 12.5.
        float power = mode.getPower() / 1000f;
        String powerUnits = "1.0".equals(getDevice().getHardwareVersion()) ? "V" : "W";
        // An unset alarm is shown as the infinity sign instead of a number.
        String alarm = mode.getAlarm().isSet() ? String.valueOf(mode.getAlarm().getValue()) : "\u221E";
        String label = fragment.getString(R.string.drawer_modes_summary);
        // String.format uses the default locale here, so the decimal separator in the power value
        // follows the device's language.
        textView.setText(String.format("%.1f %s\n%d ˚C\n%s %s",
                power,
                powerUnits,
                mode.getTemperature(),
                alarm,
                label));
    }

    final void applyMode(long viewId) {
        // The first card's id falls through to index 0, as does any id that is neither card 2 nor
        // card 3.
        int idx = 0;
        if(viewId == R.id.modes_card_2) {
            idx = 1;
        } else if(viewId == R.id.modes_card_3) {
            idx = 2;
        }
        Mode mode = modes.get(idx);
        fragment.applyMode(mode);
        // After applying, the drawer slides back to its main frame.
        collapse();
    }

    final void deleteMode(long viewId) {
        // The first delete button maps to index 0 by default, and only the second and third
        // buttons change it.
        int idx = 0;
        if(viewId == R.id.modes_delete_2) {
            idx = 1;
        } else if(viewId == R.id.modes_delete_3) {
            idx = 2;
        }
        Mode mode = modes.get(idx);

        // The delete is by the mode's own database id, not its position, and the queued sync then
        // uploads whatever modes remain.
        ModesSyncTask2.enqueueDelete(mode.getId(), getDevice().getLocalId());
        fragment.trackAction("action_deviceMode_removed");
    }

    private Device getDevice() {
        return fragment.getDevice();
    }
}
