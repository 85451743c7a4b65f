package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.data.Puff;
import com.obdarix.app.data.PuffBuilder;
import com.obdarix.app.device.Alarm;
import com.obdarix.app.device.BatteryInfo;
import com.obdarix.app.device.BatteryReportTask;
import com.obdarix.app.device.Device;
import com.obdarix.app.device.DeviceStore;
import com.obdarix.app.device.DeviceSyncTask;
import com.obdarix.app.device.FirmwareReleaseTask;
import com.obdarix.app.device.ModesSyncTask;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DeviceMath;
import com.obdarix.app.util.Logger;

/**
 * Inspects and manipulates data emitted by the device
 */
abstract class DeviceDataHandler {

    private static final String TAG = DeviceDataHandler.class.getSimpleName();

    private final DeviceSession session;
    private final int version;

    /**
     * Number of records in the device's memory.
     */
    protected int recordCount = 0;

    /**
     * Index of the current record in the device's memory.
     */
    protected int recordIndex = 0;

    /**
     * Impedance reported by the device.
     */
    private int impedance = 0;

    /**
     * -1 until findDevice finds a stored device. parsePuff runs a lookup first while it is still
     * negative.
     */
    private int nicotineLevel = -1;

    private final DeviceStore deviceRepository;
    // consecutive unparseable puff records
    private int corruptCount = 0;

    private final PuffThread puffStore;

    /**
     * Stays false until a report is actually queued, so an offline call does not use up the single
     * report.
     */
    private boolean versionReported;

    private final BleManager host;
    private final GattQueue gatt;

    private SharedPreferences batteryPrefs;

    DeviceDataHandler(DeviceSession session, BleManager host, GattQueue gatt, int version) {
        this.session = session;
        this.host = host;
        this.gatt = gatt;
        this.version = version;
        Context ctx = host.getContext();
        this.deviceRepository = new DeviceStore(ctx);
        this.puffStore = host.getWorkerThread();
    }

    /**
     * Inspect read results received from the device.
     */
    void onCharacteristicRead(BluetoothGattCharacteristic characteristic) {
        switch (AppUtils.shortUuid(characteristic.getUuid())) {
            case "fff1":
                // device clock
                session.getClock().readClock(characteristic);
                break;
            case "fff2":
                // track twist value
                handleTwist(characteristic);
                break;
            case "fff5":
                // track puffs
                onDataReceived(characteristic);
                break;
            case "fff4":
                // battery level
                readBattery(characteristic);
                break;
            case "fff9":
                // alarm setting
                Alarm alarm = readAlarm(characteristic);
                session.setAlarm(alarm);
                break;
            default:
        }
    }

    /**
     * Inspect the results of characteristic writes.
     */
    void onCharacteristicWrite(BluetoothGattCharacteristic characteristic) {
        switch (AppUtils.shortUuid(characteristic.getUuid())) {
            case "fff1":
                Logger.info(TAG, "clock reset");
                session.getClock().readClock(characteristic);
                break;
            case "fff2":
                // track twist value
                int val = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                Logger.info(TAG, "changed twist: " + String.format("%02X", val));
                handleTwist(characteristic);
                break;
            case "fff3":
                // result of a written command
                byte[] data = characteristic.getValue();
                Logger.info(TAG, "wrote command: " + String.format("%02X", data[0]));
                onControlResult(data[0]);
                break;
            case "fff9":
                int ra = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
                Logger.info(TAG, "wrote alarm: " + ra);
                // Re-read from the written value so the stored alarm matches what was sent. The
                // returned Alarm is discarded.
                readAlarm(characteristic);
                break;
            case "fff4":
                Logger.info(TAG, "wrote f4, value: " + AppUtils.toSpacedHex(characteristic.getValue()));
                break;
            default:
        }
    }

    void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
    }

    abstract void start();

    abstract void stop();

    /**
     * Start reading notification packets.
     * Triggered when the device is expected to have new history records.
     */
    abstract void startReadingPuffs();

    /**
     * Provide a time synchronization instance.
     */
    public abstract ClockSync createCodec();

    protected abstract PacketType classify(byte[] data);

    /**
     * Read the battery value sent by the device.
     *
     * @param characteristic The battery characteristic.
     */
    protected void readBattery(BluetoothGattCharacteristic characteristic) {
        int val = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Device d = findDevice();
        // DeviceStore is only updated when the level differs, not on every notification.
        if (d != null && d.getBatteryLevel() != val) {
            d.setBatteryLevel(val);
            deviceRepository.update(d);
        }
        Logger.info(TAG, "battery : " + val);
        session.setBatteryLevel(val);
    }

    /**
     * Bytes 1-2 and 7-8 are little-endian, e.g. 0x10 0x27 gives 10000. Building a report reads up
     * to byte 15.
     */
    protected void handleBatteryInfo(byte[] data) {
        // current
        int val = ((data[2] & 0xff) << 8) + (data[1] & 0xff);
        // max
        int val2 = ((data[8] & 0xff) << 8) + (data[7] & 0xff);
        Device d = findDevice();
        boolean removed = false;
        if (d != null) {
            // check if the peak battery value packet changed
            int max = DeviceMath.readTimestamp(data, 3);
            int min = DeviceMath.readTimestamp(data, 9);
            int oldMax = getBatteryPrefs().getInt("max" + d.getLocalId(), 0);
            int oldMin = getBatteryPrefs().getInt("min" + d.getLocalId(), 0);
            // Timestamps are kept per server id. A packet is reported only when either one differs
            // from the stored pair, so repeats of the same packet report once.
            removed = oldMax != max || oldMin != min;
            if (removed) {
                getBatteryPrefs().edit().putInt("max" + d.getLocalId(), max)
                        .putInt("min" + d.getLocalId(), min)
                        .apply();
                // 946684800 is 2000-01-01 00:00:00 UTC
                if (d.getExtId() != null && max > 946684800 && min > 946684800) {
                    // Little-endian in bytes 13-14, like the other battery values.
                    int maxVal2 = ((data[14] & 0xff) << 8) + (data[13] & 0xff);
                    boolean full = data[15] != 0;
                    BatteryInfo b = new BatteryInfo(d.getExtId(), val, val2, max, full, maxVal2, min);
                    ObdarixApp a = ObdarixApp.getInstance();
                    a.getJobManager().addJobInBackground(new BatteryReportTask(b));
                }
            }
            // A changed level is stored when it dropped, when new timestamps arrived, when the
            // stored level is at most 100, or when min equals the cut-off exactly. A rise above a
            // stored level over 100 with unchanged timestamps is ignored.
            if ((d.getBatteryLevel() > val
                    || removed
                    || d.getBatteryLevel() <= 100
                    || min == 946684800)
                    && d.getBatteryLevel() != val) {
                d.setBatteryLevel(val);
                deviceRepository.update(d);
            }
        }
        Logger.info(TAG, "battery: " + val + "; max: " + val2);
        session.setBatteryLevel(val);
    }

    /**
     * Opened on first use, so the preferences file is only touched once a battery packet arrives.
     */
    private SharedPreferences getBatteryPrefs() {
        if (batteryPrefs == null) {
            // initialize
            Context ctx = host.getContext();
            batteryPrefs = ctx.getSharedPreferences("battery_info", Context.MODE_PRIVATE);
        }
        return batteryPrefs;
    }

    /**
     * Read a received twist value.
     */
    private void handleTwist(BluetoothGattCharacteristic characteristic) {
        Integer encoded = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int twist = DeviceMath.clampTwist(encoded);
        setTwist(twist);
    }

    /**
     * Store a twist value read from the device.
     *
     * @param twist The twist value.
     */
    private void setTwist(int twist) {
        Device d = findDevice();
        if (d != null && d.getTwist() != twist) {
            d.setTwist(twist);
            // Zero power sends the change through DeviceSyncTask.enqueueUpdate; otherwise it
            // is only stored locally.
            if (d.getPower() == 0) {
                DeviceSyncTask.enqueueUpdate(d);
            } else {
                deviceRepository.update(d);
            }
        }
        Logger.info(TAG, "twist : " + twist);
        session.setTwistLevel(twist);
    }

    void onPowerChanged(int i) {
    }

    /**
     * Store a power level read from the device.
     *
     * @param power Current device power level.
     */
    private void setPower(int power) {
        Device d = findDevice();
        if (d != null && d.getPower() != power) {
            d.setPower(power);
            // The reverse of setTwist: a positive power goes through
            // DeviceSyncTask.enqueueUpdate, and zero is only stored locally.
            if (d.getPower() > 0) {
                DeviceSyncTask.enqueueUpdate(d);
            } else {
                deviceRepository.update(d);
            }
        }
        Logger.info(TAG, "power : " + power);
        session.setPowerLevel(power);
    }

    /**
     * Read an alarm setting from the characteristic.
     */
    protected Alarm readAlarm(BluetoothGattCharacteristic characteristic) {
        return setAlarm(characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0));
    }

    private Alarm setAlarm(int ra) {
        Alarm a = new Alarm(ra);
        Device d = findDevice();
        // Change detection relies on Alarm.equals, so an unchanged alarm triggers no sync.
        if (d != null && !d.getAlarm().equals(a)) {
            d.setAlarm(a);
            DeviceSyncTask.enqueueUpdate(d);
        }
        Logger.info(TAG, "alarm : " + a);
        return a;
    }

    /**
     * Store the last known impedance on the device.
     */
    private void reportImpedance() {
        // Zero means no impedance is known, and the stored value is left as it is.
        if (this.impedance != 0) {
            Device d = findDevice();
            if (d != null && d.getConfiguredResistance() != this.impedance) {
                d.setConfiguredResistance(this.impedance);
                DeviceSyncTask.enqueueUpdate(d);
            }
            Logger.info(TAG, "impedance : " + this.impedance);
        }
    }

    /**
     * Looks up by session address and the session's user id. A hit also caches
     * getNicotine() in nicotineLevel and stamps the firmware version on the returned object; the
     * stamp is kept only if a caller saves the device.
     */
    private Device findDevice() {
        String address = session.getAddress();
        long userId = host.getUserId();
        Device device = deviceRepository.findByMacAndUser(address, userId);
        if (device != null) {
            nicotineLevel = device.getNicotine();
            // make sure version is up-to-date
            device.setFirmwareVersion(AppUtils.formatVersionPrefix(version));
        }
        return device;
    }


    protected void requestRecord() {
        // This only asks the clock to resync through characteristic 1 if it has drifted; no record
        // is requested.
        session.getClock().syncIfDrifted(gatt, session.getCharacteristics().get(1));
    }

    /**
     * Ask the device for a next puff record.
     */
    protected void advancePointer() {
        Logger.info(TAG, "advancing pointer");
        // Writing 1 to characteristic 3 asks for the next record. LegacyDeviceHandler writes 0
        // there to start and 2 to erase.
        byte[] next = new byte[]{1};
        getGatt().enqueue(GattOperation.write(session.getCharacteristics().get(3), next));
    }

    /**
     * Ask the device for a memory line.
     */
    protected void requestMemoryLine() {
        Logger.info(TAG, "asking for memory line");
        // enqueueFirst puts this read ahead of operations already queued.
        getGatt().enqueueFirst(GattOperation.read(session.getCharacteristics().get(5)));
    }

    /**
     * Read a received history data or memory statistics packet.
     */
    protected void onDataReceived(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        PacketType packetClass = classify(data);
        switch (packetClass) {
            case OVERFLOW:
                // The counters are reset before the clock check and before the session is marked
                // idle.
                finishMemory();
                requestRecord();
                session.setRunning(false);
                break;
            case PUFF:
                // A false result means the download was abandoned, so no further record is
                // requested.
                boolean ok = handlePuff(data);
                session.setRunning(ok);
                // if still running, also request next record
                if (ok) {
                    advancePointer();
                }
                break;
            case VOLTAGE_DATA:
                advancePointer();
                break;
            case NUM_RECORDS:
                int puffCount = handleRecordCount(data);
                // More than 5 stored records blink the device white. An empty memory ends at once
                // with only the clock check.
                if (puffCount > 5) {
                    session.blinkWhite();
                }
                if (puffCount == 0) {
                    requestRecord();
                } else {
                    session.setRunning(true);
                    advancePointer();
                }
                break;
            case CONTROL_PARAMETERS:
                handleControlParameters(data);
                break;
            case BATTERY:
                handleBatteryInfo(data);
                break;
            case ERROR:
                onMemoryError();
                break;
            default:
        }
    }

    /**
     * Handle the result of a written command.
     */
    protected abstract void onControlResult(byte i);

    protected void onMemoryError() {
        de.greenrobot.event.EventBus.getDefault().post(new BleTimeoutEvent());
    }

    private void setHardwareVersion(int value) {
        Device d = findDevice();
        // For example, 7 becomes "1.7". reportVersion sends it at most once per handler.
        String version = "1." + value;
        if (d != null && !d.getHardwareVersion().equals(version)) {
            d.setHardwareVersion(version);
            DeviceSyncTask.enqueueUpdate(d);
        }

        reportVersion(version);
        Logger.info(TAG, "hw version: " + value);
        session.setHardwareMinor(value);
    }

    /**
     * Parse a control parameters packet.
     */
    private void handleControlParameters(byte[] data) {
        // Needs at least 14 bytes. Two-byte fields are little-endian: data[4]=0x2C and
        // data[5]=0x01 give 300.
        setHardwareVersion(data[1] & 0xff);

        // Only the low nibble of byte 2 is used, giving 0x90 to 0x9F.
        int turnOff = 0x90 + (data[2] & 0x0F);
        Logger.info(TAG, "turn off: " + Integer.toHexString(turnOff));

        int maxDuration = data[3] & 0xff;
        Logger.info(TAG, "max duration s: " + maxDuration);

        int maxTemp = (data[4] & 0xff) + ((data[5] & 0xff) << 8);
        Logger.info(TAG, "max temp: " + maxTemp);


        int twist = (data[10] & 0xff) + ((data[11] & 0xff) << 8);
        setTwist(twist);

        int power = (data[12] & 0xff) + ((data[13] & 0xff) << 8);
        setPower(power);

        int alarmRaw = (data[8] & 0xff) + ((data[9] & 0xff) << 8);
        setAlarm(alarmRaw);

        // Both fields are compared together, and both are written if either differs.
        Device d = findDevice();
        if (d != null && (d.getTurnOff() != turnOff
                || d.getMaxTemperature() != maxTemp)) {
            d.setTurnOff(turnOff);
            d.setMaxTemperature(maxTemp);
            DeviceSyncTask.enqueueUpdate(d);
        }
        session.setPowerSaving(turnOff);
        session.setMaxTemperature(maxTemp);
    }

    /**
     * Set the device's record count.
     *
     * @return The number of records in the device's memory.
     */
    protected int handleRecordCount(byte[] data) {
        // Big-endian, unlike the control fields: 0x01 0x2C gives 300. The index resets so progress
        // starts over.
        recordCount = ((data[13] & 0xff) << 8) + (data[14] & 0xff);
        recordIndex = 0;
        Logger.info(TAG, "num records: " + recordCount);
        return recordCount;
    }

    /**
     * Handle a puff record notification.
     *
     * @return A boolean indicating if reading of records should continue.
     */
    private boolean handlePuff(byte[] data) {
        // update progress indicator
        int progress = -1;
        // Progress stays -1 while the count is unknown. Otherwise record 3 of 12 gives 25.
        if (recordCount > 0) {
            recordIndex++;
            progress = (int) ((float) recordIndex / recordCount * 100.0);
            Logger.info(TAG, "progress: " + progress);
        }
        de.greenrobot.event.EventBus.getDefault().post(new CodeEvent(progress));
        Puff p = parsePuff(data);
        if (p != null) {
            corruptCount = 0;
            impedance = p.getImpedanceMohm();
            puffStore.enqueue(p, version);
            Logger.info(TAG, p.toString());
        } else {
            // give up after repeated unparseable records
            corruptCount++;
            // Three unparseable records in a row end the download. Any good record resets the run
            // to zero.
            if (corruptCount >= 3) {
                finishMemory();
                Logger.error(TAG, "memory corrupted");
                onMemoryError();
                requestRecord();
                return false;
            }
        }
        return true;
    }

    /**
     * Shared by end of memory and by corruption. It clears the counts so later progress does not
     * use a stale total, then asks the puff worker to stop.
     */
    private void finishMemory() {
        Logger.info(TAG, "end of memory");
        recordCount = 0;
        recordIndex = 0;
        session.turnLightsOff();
        reportImpedance();
        puffStore.requestStop();
    }

    private Puff parsePuff(byte[] data) {
        String address = session.getDevice().getAddress();
        // Fills nicotineLevel before it is handed to the builder. It stays -1 if no device is
        // stored.
        if (nicotineLevel < 0) {
            findDevice();
        }
        Location loc = ObdarixApp.getInstance().getLocationTracker().getLastLocation();
        PuffBuilder builder = new PuffBuilder(getUserId())
                .setMac(address)
                .setBaseTimeMs(session.getClock().getOffsetMillis())
                .setNicotineLevel(nicotineLevel);
        try {
            // Version 34 and above use the V3 record layout; older versions use V2.
            if (getVersion() >= 34) {
                builder.parseV3Packet(data);
            } else {
                builder.parseV2Packet(data);
            }
            builder.setLocation(loc);
            return builder.build();
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "Error reading Puff: " + e.getMessage());
            return null;
        }
    }

    private long getUserId() {
        long userId = host.getUserId();
        // A non-positive id is only logged to Crashlytics. The puff is still built with it.
        if (userId < 1) {
            com.crashlytics.android.Crashlytics.logException(new IllegalArgumentException("puff's user id can't be " + userId));
        }
        return userId;
    }

    protected void reportVersion(String version) {
        if (!this.versionReported) {
            Context ctx = host.getContext();
            // Without network nothing is queued and the flag stays false, so a later call can try
            // again.
            if (NetworkUtils.isNetworkAvailable(ctx)) {
                this.versionReported = true;
                ObdarixApp a = ObdarixApp.getInstance();
                com.path.android.jobqueue.JobManager q = a.getJobManager();
                q.addJobInBackground(new FirmwareReleaseTask(version));
                Device d = findDevice();
                if (d != null && d.getExtId() != null) {
                    q.addJobInBackground(new ModesSyncTask(d.getLocalId(), d.getExtId()));
                }
            }
        }
    }

    int getVersion() {
        return version;
    }

    protected GattQueue getGatt() {
        return gatt;
    }

    protected DeviceStore getDeviceRepository() {
        return deviceRepository;
    }

    /**
     * Write the twist level to the device.
     *
     * @param twist The twist level.
     */
    abstract void writeTwist(int twist);

    abstract void writeAlarm(Alarm a);
}
