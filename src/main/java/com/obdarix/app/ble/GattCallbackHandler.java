/*
 * Receives GATT callbacks from the Bluetooth stack and reposts each one to BleManager's
 * main-looper handler, so connection handling, the GattQueue and the DeviceSession run on that
 * thread. connect arms a 40 s timeout and opens the GATT. A successful connection starts service
 * discovery, and discovery builds a fresh DeviceSession; once its characteristics are found, the
 * queue starts and either bonding is requested or the session start is scheduled. Reads, writes,
 * descriptor writes and notifications go to the queue together with the current session, while
 * disconnects and failures go through BleManager.fullStop and a rescan whose delay depends on how
 * recent the last disconnect was.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.device.DeviceStore;
import com.obdarix.app.util.Logger;

public class GattCallbackHandler extends BluetoothGattCallback {

    static final String TAG = GattCallbackHandler.class.getSimpleName();

    final GattQueue queue;

    final BleManager manager;

    final DeviceStore deviceHelper;

    private final Handler handler;

    private final BluetoothRestarter listener;

    /**
     * Starts at 0, so the first disconnect is never treated as a quick repeat.
     */
    private long lastDisconnectMillis = 0;

    /**
     * Runs 40 s after connect unless stop() removes it first; any connection state change does
     * remove it.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.error(TAG, "Failed to reconnect in time");

            listener.finishRestartStep(false);
            manager.fullStop();
            de.greenrobot.event.EventBus.getDefault().post(new BleStateEvent());

        }
    };

    /**
     * Null until a service discovery succeeds, and replaced by a new session on each successful
     * discovery; stop() halts it but does not clear it.
     */
    DeviceSession discovery;

    GattCallbackHandler(BleManager manager, BluetoothRestarter listener) {
        this.manager = manager;
        this.listener = listener;
        this.queue = new GattQueue(this.manager);
        this.handler = this.manager.getHandler();
        this.deviceHelper = new DeviceStore(this.manager.getContext());
    }

    /**
     * Also run from BleManager.fullStop; it leaves the queue stopped and empty.
     */
    void stop() {
        handler.removeCallbacks(reconnectRunnable);
        if (discovery != null) discovery.stop();
        queue.stop();
    }

    BluetoothGatt connect(BluetoothDevice device, Context context) {
        Logger.info(TAG, "Connecting to " + bondStateName(device.getBondState()) + device.getName() + device.getAddress());
        manager.setState(ConnectionState.CONNECTING);
        // The timeout is posted before connectGatt; autoConnect false requests a direct connection
        // attempt.
        manager.getHandler().postDelayed(reconnectRunnable, 40000L);
        BluetoothGatt gatt = device.connectGatt(context, false, this);
        scheduleCheck(device.getAddress(), manager.getUserId());
        return gatt;
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Every state change, including a successful connect, first cancels the timeout
                // and stops the session and queue.
                stop();
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {

                        onConnected(gatt);

                    } else {
                        handleConnectionState(newState, status);
                    }
                } else {

                    handleConnectionState(newState, status);
                }
            }
        });
        // Runs on the callback's own thread, outside the posted runnable, after each state change.
        scheduleCheck(gatt.getDevice().getAddress(), manager.getUserId());
    }

    void onConnected(BluetoothGatt gatt) {
        Logger.info(TAG, "Connected to " + gatt.getDevice().getAddress());
        // The state stays CONNECTING here; GattQueue.markConnected moves it to CONNECTED after the
        // first successful operation.
        manager.setState(ConnectionState.CONNECTING);
        ProtocolSelector.discovered = false;
        if (gatt.discoverServices()) {
            Logger.info(TAG, "Discovering Services...");
            // Tells the restarter whether service discovery could be started.
            listener.finishRestartStep(true);
        } else {
            Logger.warning(TAG, "Could not start discovering services");
            listener.finishRestartStep(false);
        }
    }

    void handleConnectionState(int newState, int status) {
        // The label reads "Connected" only when onServicesDiscovered reports a failed discovery
        // with STATE_CONNECTED.
        String disconnectedName = newState == BluetoothProfile.STATE_CONNECTED ? "Connected" : "Disconnected";
        Logger.warning(TAG, disconnectedName + ". Status: " + status);

        try {
            manager.fullStop();
        } catch (BleException t1) {
            Logger.errorWithThrowable(TAG, disconnectedName, t1);
            // When teardown throws, the failure goes to the restarter and the method returns
            // without scheduling a rescan or updating lastDisconnectMillis.
            listener.finishRestartStep(false);
            return;
        }

        long sinceLastDisconnectMillis = System.currentTimeMillis() - lastDisconnectMillis;
        // Picks the rescan delay: a disconnect at 5000 ms after the previous one (under 7000)
        // waits 10 s, status 19 also waits 10 s, and any other case waits 3 s.
        if (sinceLastDisconnectMillis < 7000) {
            Logger.warning(TAG, "Two disconnections in " + sinceLastDisconnectMillis + " ms. Rescan in 10s");
            manager.scheduleRescan(10000);
        } else if (status == 19) {
            manager.scheduleRescan(10000);
        } else {
            manager.scheduleRescan(3000);
        }

        // Updated only after the delay is chosen, so the comparison above always measures against
        // the previous disconnect.
        lastDisconnectMillis = System.currentTimeMillis();
    }

    /**
     * Runs only for a positive user id from getUserId(). The lookup runs on the app executor and
     * only logs whether this address is paired to that id.
     */
    private void scheduleCheck(final String mac, final long userId) {
        if (userId > 0) {
            ObdarixApp.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    if (deviceHelper.exists(userId, mac)) {
                        Logger.logBle("CMD: Paired to same");
                    } else {
                        Logger.logBle("CMD: Same: no");
                        Logger.error(TAG, "Paired to different id " + userId + "!");

                    }
                }
            });
        }
    }

    /**
     * Known bond states get a label with a trailing space for the log line; any other value
     * becomes its number with no space.
     */
    private static String bondStateName(int state) {
        String stateString;
        switch (state) {
            case BluetoothDevice.BOND_NONE:
                stateString = "not bonded ";
                break;
            case BluetoothDevice.BOND_BONDED:
                stateString = "bonded ";
                break;
            case BluetoothDevice.BOND_BONDING:
                stateString = "bonding ";
                break;
            default:
                stateString = String.valueOf(state);
        }
        return stateString;
    }

    /**
     * Failed discovery statuses stop the connection and schedule a rescan.
     */
    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The queue is reset before the new session is built, so no operation from an
                    // earlier connection survives; it stays stopped until onServicesReady.
                    queue.reset();
                    discovery = new DeviceSession(gatt.getDevice(), manager, queue);
                    if (discovery.discoverCharacteristics(gatt.getServices())) {
                        onServicesReady(gatt);
                    } else {
                        // When the session cannot find its characteristics, GattRefresher asks for
                        // service discovery again instead of starting.
                        new GattRefresher(manager).rediscoverServices();
                    }
                } else {
                    handleConnectionState(BluetoothProfile.STATE_CONNECTED, status);
                }
            }
        });
    }

    /**
     * The queue must run before the session enqueues anything, because enqueue drops operations
     * while the queue is stopped; the session starts after 300 ms unless bonding is needed.
     */
    final void onServicesReady(BluetoothGatt gatt) {
        queue.start();
        if (discovery.needsBonding(gatt)) {
            Logger.warning(TAG, "Needs bonding");
            de.greenrobot.event.EventBus.getDefault().post(new BondRequiredEvent());
        } else {
            discovery.scheduleStart(300L);
        }
    }

    @Override
    public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        // Like the other data callbacks, the result is handled on the main handler together with
        // whatever session is current when it runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.handleReadResult(characteristic, status, discovery);
            }
        });
    }

    @Override
    public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.handleWriteResult(characteristic, status, discovery);
            }
        });
    }

    @Override
    public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, final int status) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.handleDescriptorResult(descriptor, status);
            }
        });
    }

    @Override
    public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                queue.handleNotification(characteristic, discovery);
            }
        });
    }

    DeviceSession getDiscovery() {
        return discovery;
    }
}
