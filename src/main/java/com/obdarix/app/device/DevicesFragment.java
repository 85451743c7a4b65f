/*
 * Lists the stored devices for an owner id in a RecyclerView and keeps the adapter's view of the
 * BLE connection current. The hosting SessionActivity supplies that id through getSessionStart.
 * DevicesLoader provides the list and reloads it after DeviceStore writes. onResume,
 * StateChangeEvents and each load push the session state and the discovered device's address into
 * DevicesAdapter. A swipe reaches removeDevice through the adapter; removeDevice queues the delete
 * and offers an undo that saves the device again. The add menu item and the empty-list text both
 * open AddObdarixActivity.
 */
package com.obdarix.app.device;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.SessionFragment;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.BleManager;
import com.obdarix.app.ble.DeviceSession;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ui.DividerDecoration;

import java.util.List;

public class DevicesFragment extends SessionFragment implements LoaderManager.LoaderCallbacks<List<Device>> {

    private DevicesAdapter adapter;
    private RecyclerView recycler;
    private BleManager session;
    private TextView emptyText;

    public DevicesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_manage_fragment, container, false);
        setHasOptionsMenu(true);

        // The empty-list text doubles as an add button, so a user with no devices can start
        // pairing from it.
        emptyText = (TextView) view.findViewById(R.id.emptyText);
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAddDevice();
            }
        });

        recycler = (RecyclerView) view.findViewById(R.id.recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new DividerDecoration(getActivity()));
        recycler.setHasFixedSize(true);
        // The adapter keeps this fragment, which SwipeToDeleteCallback reaches as adapter.fragment
        // in order to call removeDevice.
        adapter = new DevicesAdapter(this, recycler);
        recycler.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        session = BleManager.getInstance(getActivity());
    }

    @Override
    public void onStart() {
        Crashlytics.log("onStart " + getClass().getCanonicalName());
        super.onStart();

        Tracker tracker = ObdarixApp.getInstance().getTracker();
        tracker.setScreenName("DeviceListView");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onResume() {
        super.onResume();

        // initLoader reuses an existing loader with id 0 instead of starting a new one, so
        // returning to the screen can deliver the cached list again.
        getLoaderManager().initLoader(0, null, this);

        // Events are not received while paused, so state and address are read straight from the
        // session here to catch up on changes missed in that time.
        if (adapter != null) {
            adapter.setConnectionState(session.getState());
            DeviceSession discovery = session.getDiscovery();
            adapter.setSelectedAddress(discovery != null ? discovery.getAddress() : null);
        }

        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        if (itemId == R.id.action_add) {
            openAddDevice();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    final void openAddDevice() {
        startActivity(new Intent(getActivity(), AddObdarixActivity.class));
    }

    /**
     * Delivered on the main thread, so the adapter can update its views directly.
     */
    public void onEventMainThread(StateChangeEvent event) {
        if (adapter != null) {
            adapter.setConnectionState(event.state);
            DeviceSession discovery = session.getDiscovery();
            adapter.setSelectedAddress(discovery != null ? discovery.getAddress() : null);
        }
    }

    @Override
    public Loader<List<Device>> onCreateLoader(int id, Bundle args) {
        // The cast requires the host to be a SessionActivity, and its getSessionStart value
        // becomes the owner id passed to DevicesLoader.
        long id1 = ((SessionActivity) getActivity()).getSessionStart();
        return new DevicesLoader(getActivity(), id1);
    }

    @Override
    public void onLoadFinished(Loader<List<Device>> loader, List<Device> data) {
        onDevicesLoaded(loader, data);
    }

    @Override
    public void onLoaderReset(Loader<List<Device>> loader) {
    }

    /**
     * The session state and address are reapplied after each new list so the adapter can mark rows
     * against fresh data. An empty list shows the clickable emptyText, and any other list hides
     * it.
     */
    public void onDevicesLoaded(Loader<List<Device>> loader, List<Device> data) {
        adapter.setDevices(data);

        adapter.setConnectionState(session.getState());
        DeviceSession discovery = session.getDiscovery();
        adapter.setSelectedAddress(discovery != null ? discovery.getAddress() : null);

        emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void onDeviceSelected(int position, Device device) {
        // Details open only for the first row, and only while connected to a discovered device
        // with the same address. Tapping any other row, or the first row while disconnected, does
        // nothing. The device's local id is sent as the "com.obdarix.app.Device" extra.
        if (position == 0 && session.isConnected() && session.getDiscovery() != null && device.getAddress().equals(session.getDiscovery().getAddress())) {
            Intent intent = new Intent(getActivity(), DeviceDetailActivity.class);
            intent.putExtra("com.obdarix.app.Device", device.getLocalId());
            startActivity(intent);
        }
    }

    /**
     * The delete is queued before the snackbar appears, so undo works by saving the device again
     * rather than cancelling the delete. If the removed device is the one currently connected, the
     * session rescans.
     */
    void removeDevice(final Device device) {
        DeviceRemoveTask.enqueueDelete(device);
        Snackbar.make(recycler, R.string.devices_deleted, Snackbar.LENGTH_LONG)
                .setAction(R.string.action_undo, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreDevice(device);
                    }
                }).show();
        DeviceSession discovery = session.getDiscovery();
        if (discovery != null && session.isConnected() && discovery.getAddress().equals(device.getAddress())) {
            session.rescan();
        }
    }

    /**
     * The session is fully stopped before the device is queued for saving and put back into the
     * adapter. The list then scrolls to the first row, and a rescan is scheduled with a delay of
     * 500.
     */
    final void restoreDevice(Device device) {
        session.fullStop();
        DeviceSyncTask.enqueueSave(device);
        adapter.addDevice(device);
        recycler.smoothScrollToPosition(0);
        session.scheduleRescan(500);
    }

}
