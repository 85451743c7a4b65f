/*
 * Drives a protocol 34 or 35 device session. Until the fff8 write acknowledgement arrives it
 * requests the challenge every two seconds and answers each one through handleTwist. Setup then
 * writes characteristic 7's descriptor, sends commands 6 and 7 on characteristic 3 and repeats
 * command 7 on a poller. Packets are typed by their first byte, and twist, power and alarm
 * settings go out as 8-byte commands on characteristic 4.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.device.Alarm;
import com.obdarix.app.util.AesCipher;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.Logger;
import com.obdarix.app.util.PuffReading;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Handler for firmware versions 34 and 35. Auth is challenge-response: reading characteristic 8
 * returns a challenge, whose answer is written back. The write acknowledgement on fff8
 * then starts setup.
 */
class ProtocolV34 extends DeviceDataHandler {
	
	final BleManager connection;
    final DeviceSession device;
    static final String tag = DeviceDataHandler.class.getSimpleName();
    
    private static final char[] sharedKey = new char[] { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '1' };
    private static final char[] alternateKey = new char[] { 'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R', '2' };
    
    private ScheduledExecutorService poller;
    private boolean authenticated = false;
    
	/**
	 * Rejects other versions, and throws GattException unless exactly seven characteristics are
	 * reported and characteristic 4 allows writes; ProtocolSelector catches that exception as a
	 * mismatch.
	 */
	ProtocolV34(DeviceSession device, BleManager connection, GattQueue queue, int version) {
		super(device, connection, queue, version);
		if(version < 34 || version > 35) {
			throw new IllegalArgumentException("version " + version);
		}
		this.device = device;
        this.connection = connection;
        
        if (this.device.getCharacteristics().size() == 7) {
        	if ((device.getCharacteristics().get(4).getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0)
            throw new GattException();
        }
        else {
        	throw new GattException();
        }
        
	}
	
	/**
	 * Unauthenticated sessions request the challenge and schedule retryAuth; authenticated ones go
	 * straight to setup.
	 */
	@Override
	void start() {
		if(!authenticated) {
			findDevice();
			connection.getHandler().postDelayed(retryAuth, 2000);
		} else {
			reportImpedance();
		}
	}
	
	@Override
	void stop() {
		if(poller != null) {
			poller.shutdownNow();
			poller = null;
		}
        
		connection.getHandler().removeCallbacks(retryAuth);
	}
	
	@Override
	void onCharacteristicWrite(BluetoothGattCharacteristic c) {
		if("fff8".equals(AppUtils.shortUuid(c.getUuid()))) {
			Logger.info(tag, "wrote f8, value: " + AppUtils.toSpacedHex(c.getValue()));
			reportImpedance();
		} else {
			super.onCharacteristicWrite(c);
		}
	}
	
	/**
	 * Reads of fff8 go to handleTwist; all other reads go to the base class.
	 */
	@Override
	void onCharacteristicRead(BluetoothGattCharacteristic c) {
		if ("fff8".equals(AppUtils.shortUuid(c.getUuid()))) {
			handleTwist(c);
		} else {
			super.onCharacteristicRead(c);
		}
	}
	
	@Override
	void onCharacteristicChanged(BluetoothGattCharacteristic c) {
		if(AppUtils.shortUuid(c.getUuid()).equals("fff7")) {
			// The message code is a signed little-endian 16-bit value starting at byte 0.
			int value = c.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0);
			Logger.info(tag, "received message: " + value);
			// Only messages 0x20 to 0x2F start puff reading, and only when PuffReading allows it.
			// A ValueEvent is posted whatever its range.
			if (value >= 0x20 && value < 0x30){
				if (PuffReading.isAllowed()) {
					startReadingPuffs();
				}
			}
			EventBus.getDefault().post(new ValueEvent(value));
		} else {
			super.onCharacteristicChanged(c);
		}
	}
	
	/**
	 * Any fff8 write acknowledgement marks the session authenticated and cancels retries. Setup
	 * waits while the connection sleeps and runs on the next start().
	 */
	private void reportImpedance() {
		authenticated = true;
		connection.getHandler().removeCallbacks(retryAuth);
		if(!connection.isSleeping()) {
			finishMemory();
		}
	}
	
	final void findDevice() {
		Logger.info(tag, "asking for auth");
		getGatt().enqueueRead(device.getCharacteristics().get(8));
	}
	
	/**
	 * Decrypts the value with alternateKey, lowers every byte by one (wrapping, so 0x00 becomes
	 * 0xFF), encrypts the result with sharedKey and queues it to characteristic 8. Any failure
	 * only shows a toast, and the pending retryAuth requests a new challenge two seconds later.
	 */
	private void handleTwist(BluetoothGattCharacteristic c) {
		try {
			byte[] value = c.getValue();
			byte[] decrypted = AesCipher.decrypt(new String(alternateKey), value);
			for (int i = 0; i < decrypted.length; i++) {
				decrypted[i]--;
			}
			byte[] encrypted = AesCipher.encrypt(new String(sharedKey), decrypted);
			Logger.info(tag, "Write auth: " + AppUtils.toHex(encrypted));
			getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(8), encrypted));
		} catch (Exception e) {
			Toast.makeText(ObdarixApp.getInstance(), "Error in authentication", Toast.LENGTH_SHORT).show();
		}
	}
	
	final Runnable retryAuth = new Runnable() {
		public void run() {
			Logger.warning(tag, "retrying authentication");
			findDevice();
			connection.getHandler().postDelayed(retryAuth, 2000);
		}
	};
	
	/**
	 * stop() clears an older poller and retry first. Queue order is then: characteristic 7's
	 * descriptor, command 6, a read of characteristic 1, command 7, and command 5 when PuffReading
	 * allows it.
	 */
	private void finishMemory() {
        stop();
        getGatt().enqueue(GattOperation.descriptor(device.getCharacteristics().get(7), true));
        byte[] enbBytes = {6};
        getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(3), enbBytes));
        
        getGatt().enqueueRead(device.getCharacteristics().get(1));
        byte[] enbBytes1 = {7};
        getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(3), enbBytes1));
        
        if (PuffReading.isAllowed()) {
        	startReadingPuffs();
        }
		
	    // repeat request 7 every two minutes
		this.poller = Executors.newSingleThreadScheduledExecutor();
		this.poller.scheduleWithFixedDelay(new Runnable() {
			public void run() {
		        connection.getHandler().post(new Runnable() {
					@Override
					public void run() {
						byte[] enbBytes = {7};
        				getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(3), enbBytes));
					}
					
				});
			}
		}, 1, 2, TimeUnit.MINUTES);
	}

	/**
	 * result is a signed byte, so raw values 0x80–0xFF are negative and also pass; e.g. (byte)
	 * 0x90 is -112.
	 */
	@Override
	protected void onControlResult(byte result) {
		if(result < 0x10) {
            requestMemoryLine();
		}
	}
	
	/**
	 * The first byte alone selects the type; any code not listed, including 0, gives ERROR.
	 */
	@Override
	protected PacketType classify(byte[] packet) {
		switch (packet[0]) {
        case 1:
            return PacketType.PUFF;
        case 2:
            return PacketType.OVERFLOW;
        case 3:
        case 4:
            return PacketType.OTHER;
        case 5:
            return PacketType.NUM_RECORDS;
        case 6:
            return PacketType.CONTROL_PARAMETERS;
        case 7:
        	return PacketType.BATTERY;
        case 8:
        case 9:
        case 10:
            return PacketType.OTHER;
        case 86:
            return PacketType.VOLTAGE_DATA;
        default:
            return PacketType.ERROR;
		}
	}
	
	/**
	 * The count is little-endian in bytes 1–2; e.g. 0x2C, 0x01 gives 300. recordIndex restarts at
	 * 0 for the new count.
	 */
	@Override
    protected int handleRecordCount(byte[] prm) {
        recordCount = ((prm[2] & 0xFF) << 8) + (prm[1] & 0xFF);
        recordIndex = 0;
        Logger.info(tag, "num records: " + recordCount);
        return recordCount;
    }
	
	@Override
	void startReadingPuffs() {
		if (device.isAutoReconnect()) {
            Logger.info(tag, "Start reading puffs");
            byte[] enbBytes = {5};
            getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(3), enbBytes));
        }
	}
	
	@Override
    public ClockSync createCodec() {
		return new UnixClockSync();
	}
	
	/**
	 * Layout shared by the three command writers: opcode in byte 0, the value's low 16 bits
	 * little-endian in bytes 1–2, bytes 3–7 zero. E.g. twist 500 gives 08 F4 01 00 00 00 00 00.
	 */
	@Override
	void writeTwist(int twist) {
		byte[] data = new byte[8];
		data[0] = 0x08; // twist
		data[1] = (byte) twist;
		data[2] = (byte) (twist >>> 8);
        getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(4), data));
	}
	
	/**
	 * Same 8-byte layout with opcode 9 and the power value.
	 */
	@Override
	void onPowerChanged(int power) {
		byte[] data = new byte[8];
		data[0] = 0x09; // power
		data[1] = (byte) power;
		data[2] = (byte) (power >>> 8);
        getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(4), data));
	}
	
	/**
	 * Same 8-byte layout with opcode 7 and the alarm's raw value.
	 */
	@Override
	void writeAlarm(Alarm alarm) {
		int value = alarm.toRaw();
		byte[] data = new byte[8];
		data[0] = 0x07; // alarm
		data[1] = (byte) value;
		data[2] = (byte) (value >>> 8);
		getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(4), data));
	}
}
