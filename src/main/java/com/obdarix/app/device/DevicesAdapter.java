/*
 * Feeds the device list screen's RecyclerView. It keeps the device list, the currently selected
 * address and the BLE connection state, and each setter redraws only when its value really
 * changes. A swipe-to-delete helper attaches to the RecyclerView on construction, and row clicks
 * go back to the owning fragment. Binding shows name, battery and versions for every row. Only the
 * selected device, while connected, shows live voltage, resistance and power; the other rows show
 * a last-seen time and a connection label.
 */
package com.obdarix.app.device;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obdarix.app.R;
import com.obdarix.app.ble.ConnectionState;
import com.obdarix.app.ui.view.BatteryView;
import com.obdarix.app.ui.view.GrayRelativeLayout;
import com.obdarix.app.util.AppUtils;

import java.util.Collections;
import java.util.List;

/* package */ class DevicesAdapter
        extends RecyclerView.Adapter<DevicesAdapter.ViewHolder> {

    /* package */ final DevicesFragment fragment;
    /* package */ List<Device> devices = Collections.emptyList();
    private String selectedAddress = null;
    private ConnectionState connectionState;

    /* package */ DevicesAdapter(DevicesFragment fragment, RecyclerView recyclerView) {
        this.fragment = fragment;
        // Stable ids let RecyclerView match rows across notifyDataSetChanged; they come from
        // getItemId below.
        this.setHasStableIds(true);
        ItemTouchHelper helper = new ItemTouchHelper(new SwipeToDeleteCallback(this));
        helper.attachToRecyclerView(recyclerView);
    }

    /* package */ void setConnectionState(ConnectionState connectionState) {
        if (this.connectionState != connectionState) {
            this.connectionState = connectionState;
            notifyDataSetChanged();
        }
    }

    /* package */ void setSelectedAddress(String selectedAddress) {
        if (!equalsSafe(this.selectedAddress, selectedAddress)) {
            this.selectedAddress = selectedAddress;
            notifyDataSetChanged();
        }
    }

    private static boolean equalsSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /* package */ void setDevices(List<Device> devices) {
        // Compares with Device.equals over every field, so a reload with identical data causes no
        // redraw. The list is stored as given, not copied.
        if (!devices.equals(this.devices)) {
            this.devices = devices;
            notifyDataSetChanged();
        }
    }

    /* package */ void addDevice(Device device) {
        // New devices go to the top, and only that position is notified.
        devices.add(0, device);
        notifyItemInserted(0);
    }

    public Device removeDevice(int position) {
        Device device = devices.remove(position);
        notifyItemRemoved(position);
        return device;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from localId, so localId must be unique within the list.
        return devices.get(position).getLocalId();
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.device_manage_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position can be NO_POSITION while the row is being removed or laid out, and
                // then the click is dropped.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Device device = devices.get(position);
                fragment.onDeviceSelected(position, device);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Device device = this.devices.get(position);
        Context context = holder.itemView.getContext();
        holder.name.setText(device.getName());

        int level = device.getBatteryPercentage();
        holder.batteryView.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
        holder.batteryView.setPercentage(level);

        String hardwareTitle = context.getString(R.string.devices_hardware) + ": ";
        holder.hardwareTv.setText(hardwareTitle + device.getHardwareVersion());
        String firmRaw = device.getFirmwareVersion();
        String firmHuman = AppUtils.formatVersionString(firmRaw);
        String firmwareTitle = context.getString(R.string.obdarix_pref_firmware) + ": ";
        holder.firmwareTv.setText(firmwareTitle + firmHuman);

        if (connectionState == ConnectionState.CONNECTED
                && device.getAddress().equals(selectedAddress)) {
            ((GrayRelativeLayout) holder.itemView).setGrayedOut(false);
            holder.itemView.setAlpha(1f);
            holder.arrow.setVisibility(View.VISIBLE);
            // Twist and resistance are divided by 1000 for display, and power is v²/r/1000. For
            // example, v = 3700 and r = 2000 give "3.7 V / 2.0 Ω / 6.8 W", since
            // 3700·3700/2000/1000 = 6.845.
            int v = device.getTwist();
            String voltage = String.format("%.1f V", v / 1000f);
            int r = device.getConfiguredResistance();
            if (r == 0) {
                holder.infoTv.setText(voltage);
            } else {
                String powerWatt = String.format("%.1f \u03a9 / %.1f W", r / 1000f, v * v / (double) r / 1000.0d);
                holder.infoTv.setText(String.format("%s / %s", voltage, powerWatt));
            }
            holder.state.setText(R.string.drawer_connected);
        } else {
            ((GrayRelativeLayout) holder.itemView).setGrayedOut(true);
            holder.itemView.setAlpha(0.7F);
            holder.arrow.setVisibility(View.GONE);
            long lastSeen = device.getLastSeen();
            // A lastSeen of 0 or less means no record, and the info line is cleared.
            if (lastSeen > 0) {
                String agoTime = DeviceDrawerFragment.DurationFormatter.format(lastSeen);
                String lastSeenTitle = context.getString(R.string.drawer_last_seen) + " ";
                holder.infoTv.setText(lastSeenTitle + agoTime);
            } else {
                holder.infoTv.setText(null);
            }
            // CONNECTING labels only the selected row, SCANNING labels every row, and any other
            // state shows disconnected.
            if (connectionState == ConnectionState.CONNECTING && device.getAddress().equals(selectedAddress)) {
                holder.state.setText(connectionState.getLabelRes());
            } else if (connectionState == ConnectionState.SCANNING) {
                holder.state.setText(connectionState.getLabelRes());
            } else {
                holder.state.setText(R.string.drawer_disconnected);
            }
        }
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, through the generated
     * ViewBinder for this class.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.drawer_obdarix_name)
        TextView name;

        @Bind(R.id.drawer_battery)
        BatteryView batteryView;

        @Bind(R.id.drawer_hardware)
        TextView hardwareTv;

        @Bind(R.id.drawer_firmware)
        TextView firmwareTv;

        @Bind(R.id.drawer_icon)
        View arrow;

        @Bind(R.id.drawer_state)
        TextView state;

        @Bind(R.id.drawer_info)
        TextView infoTv;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
