/*
 * Drives one connected BLE device. Discovery maps the characteristics of the fff0 service into
 * numbered slots. A retrying start task then reads slot 6 until an fff6 read lets ProtocolSelector
 * choose a protocol handler. GATT read, write and notification results are routed to that protocol
 * and to the OAD controller. UI commands are checked against connection state and protocol
 * version, then written through the shared GattQueue. Bonding goes through a broadcast receiver
 * that either schedules the start or reports the session connected.
 */
package com.obdarix.app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.SparseArray;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.device.Alarm;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;

import java.util.List;
import java.util.Locale;

public class DeviceSession {

    static final String tag = DeviceSession.class.getSimpleName();

    final BluetoothDevice device;
    final BleManager host;
    private final GattQueue writer;
    /**
     * Filled by discoverCharacteristics with keys 1 to 9, or keys 1 and 3 to 8 for the
     * seven-characteristic layout. It stays null until then, and a missing key returns null from
     * get.
     */
    private SparseArray<BluetoothGattCharacteristic> characteristics;
    private final OadUpdater controller;
    private final ProtocolSelector powerController;
    /**
     * Cleared by stop. setAutoReconnect reads it to decide whether puff reading should restart.
     */
    private boolean running = false;
    private boolean autoReconnect = true;
    private int batteryLevel;
    private int twistLevel = 3300;
    private int powerLevel = 0;
    /**
     * Holds an off alarm until setAlarm stores a value read from the device.
     */
    private Alarm alarm = Alarm.createOff();
    private int hardwareMinor = 0;
    private int powerSaving = 144;
    private int maxTemperature = 200;
    /**
     * Set only when initProtocol finds a protocol, from that protocol's createCodec. It stays null
     * otherwise.
     */
    private ClockSync clock;
    /**
     * Null until initProtocol picks one. While it is null, most commands return false and most
     * callbacks are not forwarded.
     */
    DeviceDataHandler protocol;
    /**
     * One shared instance, so postDelayed and removeCallbacks always refer to the same Runnable.
     */
    final Runnable startTask = new StartTask(this);

    DeviceSession(BluetoothDevice device, BleManager host, GattQueue writer) {
        this.device = device;
        this.host = host;
        this.writer = writer;
        this.controller = new OadUpdater(this.host, this.writer);
        this.powerController = new ProtocolSelector(this.host, this.writer, this);

        // Records the local adapter's address, not the remote device's, every time a session is
        // built.
        BluetoothAdapter adapter = this.host.getAdapter();
        assert adapter != null;
        String address = adapter.getAddress();
        ObdarixApp.getInstance().getDeviceInfoProvider().saveTerminalAddress(address);
    }

    /**
     * Try to find all characteristics necessary for operation
     *
     * @param services all found services
     * @return true if a service with a known characteristic layout was found
     */
    boolean discoverCharacteristics(List<BluetoothGattService> services) {
        // The first fff0 service whose characteristic count is 9 or 7 wins. Services with any
        // other count are skipped. If none match, the method returns false and characteristics is
        // left as it was.
        for (BluetoothGattService service : services) {
            // Lowercasing with a fixed locale keeps the substring match independent of the user's
            // language settings.
            String uuid = service.getUuid().toString().toLowerCase(Locale.US);
            if (uuid.contains("0000fff0")) {
                List<BluetoothGattCharacteristic> found = service.getCharacteristics();
                // Nine characteristics map in list order to keys 1 to 9.
                if (found.size() == 9) {
                    characteristics = new SparseArray<>(9);
                    characteristics.put(1, found.get(0));
                    characteristics.put(2, found.get(1));
                    characteristics.put(3, found.get(2));
                    characteristics.put(4, found.get(3));
                    characteristics.put(5, found.get(4));
                    characteristics.put(6, found.get(5));
                    characteristics.put(7, found.get(6));
                    characteristics.put(8, found.get(7));
                    characteristics.put(9, found.get(8));
                    return true;
                } else if (found.size() == 7) {
                    // Seven characteristics skip key 2 and stop at 8, so in this layout get(2) and
                    // get(9) return null.
                    characteristics = new SparseArray<>(7);
                    characteristics.put(1, found.get(0));
                    characteristics.put(3, found.get(1));
                    characteristics.put(4, found.get(2));
                    characteristics.put(5, found.get(3));
                    characteristics.put(6, found.get(4));
                    characteristics.put(7, found.get(5));
                    characteristics.put(8, found.get(6));
                    return true;
                }
            }
        }
        return false;
    }

    void scheduleStart(long delayMillis) {
        // Posting startTask begins the loop in StartTask: read slot 6, wait 2 seconds, repeat
        // until a protocol exists.
        host.getHandler().postDelayed(startTask, delayMillis);
    }

    final void requestStatus() {
        // The read result comes back through onCharacteristicRead, where an fff6 UUID leads to
        // initProtocol.
        writer.enqueueRead(characteristics.get(6));
    }

    /**
     * Runs only while no protocol is set; cancels the pending start retry. If selectProtocol
     * returns null, the next fff6 read tries again and clock stays unset.
     */
    private void initProtocol(BluetoothGattCharacteristic c7) {
        if (protocol == null) {
            // Cancels StartTask's pending retry before choosing a protocol, so that loop posts no
            // further reads.
            host.getHandler().removeCallbacks(startTask);
            protocol = powerController.selectProtocol(c7);
            //noinspection ConstantConditions
            if (protocol != null) {
                clock = protocol.createCodec();
            }
        }
    }

    void stop() {
        // Cancelling startTask first keeps a pending retry from firing after the protocol and
        // controller are shut down.
        host.getHandler().removeCallbacks(startTask);
        if (protocol != null) {
            protocol.stop();
        }
        controller.finish();

        running = false;
    }

    boolean needsBonding(BluetoothGatt gatt) {
        //noinspection SimplifiableIfStatement
        if (!isBondingName()) {
            return false;
        } else if (gatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        return true;
    }

    private boolean isBondingName() {
        String name = getDevice().getName();
        // A null name, or one containing "ecig" in any letter case, needs no bonding.
        return name != null && !name.toLowerCase(Locale.US).contains("ecig");
    }

    public boolean ensureBonded() {
        // Bonding starts only while the host is CONNECTING and discovery has filled
        // characteristics. Otherwise the session reports itself connected at once and returns
        // false.
        if (host.getState() == ConnectionState.CONNECTING && characteristics != null) {
            IntentFilter intent = new IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED");
            // A fresh BondReceiver is registered on each call. It unregisters itself when bonding
            // succeeds or fails.
            host.getContext().registerReceiver(new BondReceiver(this), intent);
            bond();
            return true;
        } else {
            postConnected();
            return false;
        }
    }

    final void postConnected() {
        // Posts a BleReply on the default EventBus. This is reached when bonding is skipped or
        // when a bond attempt fails.
        de.greenrobot.event.EventBus.getDefault().post(new BleReply());
    }

    @SuppressLint("NewApi")
    private void bond() {
        // From KitKat on, the platform createBond call is used. Earlier releases instead write a
        // one-byte payload to slot 2 directly through the gatt, outside the GattQueue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getDevice().createBond();
        } else {
            BluetoothGattCharacteristic c2 = characteristics.get(2);
            byte[] data5 = {67};
            c2.setValue(data5);
            host.getGatt().writeCharacteristic(c2);
        }
    }

    void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        // try to initialise the connection
        String uuidStr = AppUtils.shortUuid(characteristic.getUuid());
        // fff6 reads only initialise the protocol and are not forwarded; other read results
        // are dropped until a protocol exists.
        if (uuidStr.equals("fff6")) {
            // Every fff6 read goes here and is never forwarded to the protocol, even after a
            // protocol is chosen.
            initProtocol(characteristic);

        } else if (protocol != null) {
            protocol.onCharacteristicRead(characteristic);
        }
    }

    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        // The protocol handles the write result first. The controller then sees every write
        // result, whether or not a protocol exists.
        if (protocol != null) {
            protocol.onCharacteristicWrite(characteristic);
        }
        controller.onWrite(characteristic);
    }

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Notifications go to the protocol when one exists, then always to the controller's
        // onRead.
        if (protocol != null) {
            protocol.onCharacteristicChanged(characteristic);
        }
        controller.onRead(characteristic);
    }

    public boolean setTwist(int twist) {
        // Returns false without writing when disconnected or before a protocol is chosen. setPower
        // and applyAlarm use the same check.
        if (host.isConnected() && protocol != null) {
            protocol.writeTwist(twist);
            Logger.info(tag, "Set twist to " + twist);
            return true;
        } else {
            return false;
        }
    }

    public boolean setPower(int power) {
        if (host.isConnected() && protocol != null) {
            protocol.onPowerChanged(power);
            Logger.info(tag, "Set power to " + power);
            return true;
        } else {
            return false;
        }
    }

    public boolean setTurnOff(int turnOff) {
        if (host.isConnected()) {
            Logger.info(tag, "Set turn off " + Integer.toHexString(turnOff));
            // Only single-byte values 0x90 to 0x9f (144 to 159) are written to slot 3. Anything
            // else is logged and returns false, as does a disconnected host.
            if (turnOff >= 0x90 && turnOff <= 0x9f) {
                byte[] payload = {(byte) turnOff};
                writer.enqueue(GattOperation.write(characteristics.get(3), payload));
                return true;

            } else {
                Logger.error(tag, "invalid turn off value");
            }
        }
        return false;
    }

    public boolean applyAlarm(Alarm alarm) {
        // This only sends the alarm through the protocol. The cached alarm field changes only
        // through setAlarm.
        if (host.isConnected() && protocol != null) {
            Logger.info(tag, "Set alarm to " + alarm);
            protocol.writeAlarm(alarm);
            return true;
        }
        return false;
    }

    public void setDelay(int seconds) {
        // Builds an eight-byte command: a leading 3, then seconds as a little-endian 16-bit value,
        // then five zero bytes. For 300 s this gives {3, 0x2C, 0x01, 0, 0, 0, 0, 0}. Bits above 16
        // are dropped.
        byte[] payload = {3, (byte) seconds, (byte) (seconds >>> 8), 0, 0, 0, 0, 0};
        writer.enqueue(GattOperation.write(characteristics.get(4), payload));
    }

    public boolean resetDevice() {
        // Requires protocol version 32 or later, as blinkWhite and turnLightsOff do. The one-byte
        // command goes to slot 3.
        if (host.isConnected() && protocol != null && protocol.getVersion() >= 32) {
            Logger.info(tag, "Reset device");
            byte[] payload = {(byte) 0x80};
            writer.enqueue(GattOperation.write(characteristics.get(3), payload));
            return true;
        } else {
            return false;
        }
    }

    public boolean blinkWhite() {
        if (host.isConnected() && protocol != null && protocol.getVersion() >= 32) {
            Logger.info(tag, "blinking white");
            byte[] payload = {0x19};
            // enqueueFirst places the blink ahead of every operation already queued.
            writer.enqueueFirst(GattOperation.write(characteristics.get(3), payload));
            return true;
        } else {
            return false;
        }
    }

    public boolean turnLightsOff() {
        if (host.isConnected() && protocol != null && protocol.getVersion() >= 32) {
            Logger.info(tag, "turn lights off");
            byte[] payload = {0x19};
            // Removes a blink write that is still queued. The rebuilt operation matches it because
            // GattOperation equality compares characteristic, payload and type. The off command
            // then goes to the front of the queue.
            writer.remove(GattOperation.write(characteristics.get(3), payload));
            byte[] data2 = {0x10};
            writer.enqueueFirst(GattOperation.write(characteristics.get(3), data2));
            return true;
        } else {
            return false;
        }
    }

    public void requestFirmwareVersion() {
        // Needs protocol version 34 or later. Otherwise nothing is sent and the caller is not
        // told.
        if (host.isConnected() && protocol != null && protocol.getVersion() >= 34) {
            byte[] payload = {6};
            writer.enqueue(GattOperation.write(getCharacteristics().get(3), payload));
        }
    }

    public OadUpdater getController() {
        return controller;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public int getProtocolVersion() {
        // Returns 0 until a protocol has been chosen.
        return protocol != null ? protocol.getVersion() : 0;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getTwistLevel() {
        return twistLevel;
    }

    void setTwistLevel(int twistLevel) {
        this.twistLevel = twistLevel;
    }

    public int getPowerLevel() {
        return powerLevel;
    }

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public Alarm getAlarm() {
        return alarm;
    }

    void setAlarm(Alarm alarm) {
        this.alarm = alarm;
    }

    public int getHardwareMinor() {
        return hardwareMinor;
    }

    void setHardwareMinor(int hardwareMinor) {
        this.hardwareMinor = hardwareMinor;
    }

    public int getPowerSaving() {
        return powerSaving;
    }

    void setPowerSaving(int powerSaving) {
        this.powerSaving = powerSaving;
    }

    public int getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(int maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    ClockSync getClock() {
        return clock;
    }

    boolean isRunning() {
        return running;
    }

    void setRunning(boolean running) {
        this.running = running;
    }

    boolean isAutoReconnect() {
        return autoReconnect;
    }

    public void setAutoReconnect(boolean autoConnect) {
        this.autoReconnect = autoConnect;
        // Turning auto-reconnect on while a protocol exists and the session is not running
        // restarts puff reading at once. Turning it off only stores the flag.
        if (this.autoReconnect && protocol != null && !running) {
            protocol.startReadingPuffs();
        }
    }

    SparseArray<BluetoothGattCharacteristic> getCharacteristics() {
        return characteristics;
    }

    /**
     * Reads slot 6 every 2 seconds while no protocol exists; once one exists, it starts that
     * protocol. initProtocol removes the pending retry when an fff6 read arrives.
     */
    static class StartTask implements Runnable {

        final DeviceSession session;

        StartTask(DeviceSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            Logger.info(DeviceSession.tag, "start runnable");
            if (session.protocol == null) {
                session.requestStatus();
                // Reposts the shared startTask so that stop and initProtocol can cancel it with
                // removeCallbacks.
                session.host.getHandler().postDelayed(session.startTask, 2_000);
            } else {
                session.protocol.start();
            }
        }
    }

    /**
     * Acts only on bond-state broadcasts for this session's device. A state of -1 means the extra
     * was absent.
     */
    static class BondReceiver extends BroadcastReceiver {

        final DeviceSession session;

        BondReceiver(DeviceSession session) {
            this.session = session;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice bluetoothdevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            if (bluetoothdevice.equals(session.device)) {
                int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                int prevState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
                String msgBuilder = "Bond receiver "
                        + bluetoothdevice.getName() + " state " + state + " prev " + prevState;
                Logger.warning(DeviceSession.tag, msgBuilder);

                // When bonded, the start is scheduled 2.3 s later and the receiver unregisters, so
                // it handles one outcome. Transitions other than bonded or failed are only logged.
                if (state == BluetoothDevice.BOND_BONDED) {
                    // Bonded...
                    session.scheduleStart(2_300);
                    session.host.getContext().unregisterReceiver(this);

                } else if (prevState == BluetoothDevice.BOND_BONDING && state == BluetoothDevice.BOND_NONE) {
                    // Bond failed
                    session.host.getContext().unregisterReceiver(this);
                    // A bond that fell from bonding back to none counts as failed, and the session
                    // still reports connected.
                    session.postConnected();
                }
            }
        }
    }
}
