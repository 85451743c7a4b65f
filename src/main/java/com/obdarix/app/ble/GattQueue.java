/*
 * Serializes GATT reads, writes and notification-descriptor writes so that only one is in flight
 * at a time, since Android's GATT allows one outstanding operation. Operations wait in a deque.
 * processNext takes the head only while running and with nothing pending, records the pending UUID
 * and arms a timeout of 6 s for reads and writes or 2 s for descriptors. GattCallbackHandler feeds
 * each result back through the handle methods, which clear the pending UUID and schedule the next
 * operation. After a failure the queue moves on, up to three failures in a row; past that limit,
 * or on status 0x89, it tears the connection down through BleManager.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.content.Context;
import android.os.Handler;

import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;

import java.util.Deque;
import java.util.LinkedList;
import java.util.UUID;

public class GattQueue {

    static final String TAG = GattQueue.class.getSimpleName();

    private final Deque<GattOperation> pending;

    private final BleManager manager;

    private final Handler handler;

    private final Context context;

    /**
     * UUID of the operation in flight; while it is non-null processNext returns early, and only a
     * result carrying this UUID releases it.
     */
    UUID pendingUuid;
    /**
     * retries counts consecutive failures and is reset by any success, by a change of failure
     * status and after giving up; lastStatus holds the previous failure's status.
     */
    private int retries;
    private int lastStatus;

    /**
     * While this is false, enqueue and enqueueFirst drop operations and processNext does nothing.
     */
    boolean running;

    private final Runnable processRunnable = new Runnable() {
        @Override
        public void run() {
            processNext();
        }
    };

    /**
     * The standard Client Characteristic Configuration descriptor, written to turn notifications
     * on or off.
     */
    private static final UUID CCC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, "mTimeoutRunnable");

            // An operation that times out is reported and dropped, not retried, and then the next
            // operation starts.
            if (running) {
                if (pendingUuid != null) {
                    handleNoResponse();

                    pendingUuid = null;
                }

                processNext();
            }
        }
    };

    GattQueue(BleManager manager) {
        pending = new LinkedList<>();
        running = false;
        pendingUuid = null;

        this.manager = manager;
        this.context = this.manager.getContext();
        this.handler = this.manager.getHandler();

        retries = 0;
        lastStatus = BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Idempotent; the first call runs processNext straight away for anything already queued.
     */
    void start() {
        if (!running) {
            running = true;

            Logger.info(TAG, "start");

            processNext();
        }
    }

    void stop() {
        if (running) {
            running = false;

            Logger.info(TAG, "stopAndReset");

            reset();
        }
    }

    /**
     * Leaves running unchanged, so onServicesDiscovered can clear the queue without stopping it;
     * it also cancels the pending timeout.
     */
    void reset() {
        handler.removeCallbacks(timeoutRunnable);

        pending.clear();

        pendingUuid = null;
        retries = 0;
        lastStatus = BluetoothGatt.GATT_SUCCESS;
    }

    final void processNext() {
        if (!running) return;
        if (pendingUuid != null) return;

        // The timeout is removed before dispatch so that a stale timer cannot fire against the new
        // operation.
        handler.removeCallbacks(timeoutRunnable);

        if (pending.isEmpty()) return;

        // The operation leaves the deque before it executes, whatever the outcome.
        GattOperation p = pending.remove();

        switch (p.getType()) {
            case READ:
                executeRead(p.getCharacteristic());
                break;
            case WRITE:
                executeWrite(p);
                break;
            case DESCRIPTOR:
                executeNotify(p);
                break;
        }

    }

    final void handleNoResponse() {
        String errorMessage = "no response " + AppUtils.shortUuid(pendingUuid);
        Logger.warning(TAG, errorMessage);

        DeviceSession discovery = manager.getDiscovery();
        // The event and setRunning(false) happen only while the session is running, so repeated
        // timeouts post ServiceStatusEvent(false) once.
        if (discovery != null && discovery.isRunning()) {
            de.greenrobot.event.EventBus.getDefault().post(new ServiceStatusEvent(false));

            discovery.setRunning(false);
        }
    }

    private void executeRead(BluetoothGattCharacteristic p) {
        // Needs a non-null GATT; fullStop stops this queue before it clears the GATT.
        if (manager.getGatt().readCharacteristic(p)) {
            pendingUuid = p.getUuid();

            handler.postDelayed(timeoutRunnable, 6000L);
        } else {
            retryLater("Read fail " + AppUtils.shortUuid(p.getUuid()));
        }
    }

    private void executeWrite(GattOperation p) {
        BluetoothGattCharacteristic c = p.getCharacteristic();

        c.setValue(p.getPayload());

        if (manager.getGatt().writeCharacteristic(c)) {

            pendingUuid = c.getUuid();

            handler.postDelayed(timeoutRunnable, 6000L);
        } else {

            retryLater("Write fail " + AppUtils.shortUuid(c.getUuid()));
        }
    }

    private void executeNotify(GattOperation p) {
        BluetoothGattCharacteristic c = p.getCharacteristic();

        // The first payload byte picks the mode: non-zero enables notifications and zero disables
        // them.
        boolean enable = p.getPayload()[0] != 0;

        // A failed local registration is only logged; the descriptor write is still attempted.
        if (!manager.getGatt().setCharacteristicNotification(c, enable)) {
            Logger.error(TAG, "Notification fail");
        }

        BluetoothGattDescriptor descriptor = c.getDescriptor(CCC_UUID);
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);

            if (manager.getGatt().writeDescriptor(descriptor)) {

                // The pending UUID is the shared CCC descriptor UUID, so any descriptor result for
                // it releases the queue.
                pendingUuid = descriptor.getUuid();

                handler.postDelayed(timeoutRunnable, 2000L);
            } else {

                retryLater("Descriptor fail " + AppUtils.shortUuid(c.getUuid()));
            }
        } else {
            retryLater("Descriptor missing " + AppUtils.shortUuid(c.getUuid()));
        }
    }

    private void retryLater(String errorMessage) {

        Logger.error(TAG, errorMessage);

        // Logs and runs processNext again after 500 ms; the operation taken out of the deque is
        // not put back.
        handler.postDelayed(processRunnable, 500);
    }

    void handleReadResult(BluetoothGattCharacteristic characteristic, int status, DeviceSession discovery) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.logBle(AppUtils.shortUuid(characteristic.getUuid()) + " read " + AppUtils.toSpacedHex(characteristic.getValue()));
            // Reads from the characteristic whose short UUID is fff5 are also logged as text.
            if ("fff5".equalsIgnoreCase(AppUtils.shortUuid(characteristic.getUuid()))) {
                Logger.logBle(AppUtils.shortUuid(characteristic.getUuid()) + " read " + new String(characteristic.getValue()));
            }
            // The session hears about a read only when it matches the pending UUID, yet any
            // successful read counts toward markConnected.
            if (consumePending(characteristic.getUuid())) discovery.onCharacteristicRead(characteristic);

            markConnected();
        } else {
            Logger.logBle(AppUtils.shortUuid(characteristic.getUuid()) + " read fail");
            handleFailure(status, characteristic.getUuid());
        }
    }

    void handleWriteResult(BluetoothGattCharacteristic characteristic, int status, DeviceSession discovery) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            Logger.logBle(AppUtils.shortUuid(characteristic.getUuid()) + " wrote " + AppUtils.toSpacedHex(characteristic.getValue()));
            if (consumePending(characteristic.getUuid())) discovery.onCharacteristicWrite(characteristic);

            markConnected();
        } else {
            Logger.logBle(AppUtils.shortUuid(characteristic.getUuid()) + " write fail");

            Logger.error(TAG, "Error writing value " + characteristic.getValue()[0]);
            handleFailure(status, characteristic.getUuid());
        }
    }

    void handleDescriptorResult(BluetoothGattDescriptor descriptor, int status) {
        if (status == BluetoothGatt.GATT_SUCCESS) {
            byte[] notifyTypeBytes = descriptor.getValue();
            if (notifyTypeBytes != null) {
                Logger.info(TAG, "descriptor: " + AppUtils.shortUuid(descriptor.getUuid()) + ": " + AppUtils.toHexWithCase(notifyTypeBytes, false));
            }

            // Descriptor results have no session callback; the match result is ignored.
            consumePending(descriptor.getUuid());

            markConnected();
        } else {
            handleFailure(status, descriptor.getUuid());
        }
    }

    void handleNotification(BluetoothGattCharacteristic characteristic, DeviceSession discovery) {
        Logger.logBle(AppUtils.shortUuid(characteristic.getUuid()) + " notif " + AppUtils.toSpacedHex(characteristic.getValue()));
        // Notifications bypass the deque and pendingUuid entirely.
        discovery.onCharacteristicChanged(characteristic);
    }

    private void handleFailure(int status, UUID uuid) {
        // A failure for a UUID other than the pending one is ignored; when nothing is pending, any
        // failure counts.
        if (pendingUuid != null && !pendingUuid.equals(uuid)) return;

        // A new failure status restarts the count: a failure with status A and then one with
        // status B leaves retries at 1.
        if (lastStatus != BluetoothGatt.GATT_SUCCESS && lastStatus != status) {
            retries = 0;
        }

        Logger.error(TAG, "Response failure " + AppUtils.shortUuid(uuid) + " st " + status + " att " + this.retries);

        lastStatus = status;
        retries++;

        pendingUuid = null;

        // The first three failures in a row move on after 300 ms; the fourth (retries 4 > 3), or
        // status 0x89, ends the connection and posts GattStatusEvent.
        if (retries <= 3 && status != 0x89) {

            handler.postDelayed(processRunnable, 300);
        } else {
            retries = 0;

            manager.fullStop();

            de.greenrobot.event.EventBus.getDefault().post(new GattStatusEvent(status));
        }
    }

    private boolean consumePending(UUID uuid) {
        // Clears the failure count even when the UUID does not match the pending one.
        retries = 0;

        if (pendingUuid != null && pendingUuid.equals(uuid)) {
            pendingUuid = null;

            // The next operation starts 20 ms after a matched result.
            handler.postDelayed(processRunnable, 20);
            return true;
        } else return false;
    }

    private void markConnected() {
        // The first successful operation after a connect moves the state from CONNECTING to
        // CONNECTED.
        if (manager.getState() == ConnectionState.CONNECTING) {
            manager.setState(ConnectionState.CONNECTED);
        }
    }

    void enqueueRead(BluetoothGattCharacteristic characteristic) {
        enqueue(GattOperation.read(characteristic));
    }

    void enqueue(GattOperation p) {
        if (running) {
            pending.add(p);

            // Each enqueue posts its own processNext; extra runs return early while an operation
            // is pending.
            handler.postDelayed(processRunnable, 20);
        }
    }

    void enqueueFirst(GattOperation secondOperation) {
        if (running) {
            // Goes to the head so it runs next, ahead of queued operations but after the one
            // already in flight.
            pending.offerFirst(secondOperation);

            handler.postDelayed(processRunnable, 20);
        }
    }

    void remove(GattOperation operation) {
        // Removes the first equal queued operation; an operation already in flight is not
        // affected.
        pending.removeFirstOccurrence(operation);
    }
}
