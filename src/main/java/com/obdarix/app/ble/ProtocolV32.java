/*
 * Drives a protocol 32 or 33 device session. It writes a code derived from the app version to
 * characteristic 8 and retries every two seconds until a write to fff8 is acknowledged. It then
 * queues the setup reads and starts a poller. Notifications on fff7 restart puff reading, and
 * packets are typed for the base class by fixed byte signatures.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.obdarix.app.R;
import com.obdarix.app.device.Alarm;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DeviceMath;
import com.obdarix.app.util.Logger;

import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

class ProtocolV32 extends DeviceDataHandler {
	
	final BleManager connection;
    final DeviceSession device;
    static String tag = ProtocolV32.class.getSimpleName();
    
    private ScheduledExecutorService poller;
    private boolean authenticated = false;
    
	/**
	 * Rejects other versions outright, and throws GattException unless characteristic 7 supports
	 * notify and characteristic 2 supports read; ProtocolSelector treats that exception as a
	 * mismatch.
	 */
	ProtocolV32(DeviceSession device, BleManager connection, GattQueue queue, int version) {
		super(device, connection, queue, version);
		if(version < 32 || version > 33) {
			throw new IllegalArgumentException("version " + version);
		}
		this.device = device;
        this.connection = connection;
        
        boolean c7 = (device.getCharacteristics().get(7).getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0;
        boolean c2 = (device.getCharacteristics().get(2).getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) != 0;
        if(!(c7 && c2)) {
        	throw new GattException();
        }
	}
	
	/**
	 * Before authentication it writes the code and schedules retryAuth; once authenticated it goes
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
	
	/**
	 * Both steps do nothing when nothing is pending, so setup calls this first.
	 */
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
	 * Any fff7 notification re-sends the puff-reading request; other notifications go to the base
	 * class.
	 */
	@Override
	void onCharacteristicChanged(BluetoothGattCharacteristic c) {
		if(AppUtils.shortUuid(c.getUuid()).equals("fff7")) {
			startReadingPuffs();
		} else {
			super.onCharacteristicChanged(c);
		}
	}
	
	/**
	 * Any fff8 write acknowledgement counts as authenticated. Setup is skipped while the
	 * connection sleeps, and a later start() runs it because authenticated stays true.
	 */
	private void reportImpedance() {
		authenticated = true;
		connection.getHandler().removeCallbacks(retryAuth);
		if(!connection.isSleeping()) {
			finishMemory();
		}
	}
	
	/**
	 * The code is 3 × 2^5 = 96 times the app_version string read as hex, written as decimal ASCII;
	 * e.g. "1A" gives 26 × 96 = 2496, sent as the bytes "2496".
	 */
	final void findDevice() {
		int x = 3 * (int) Math.pow(2, 5) * Integer.parseInt(connection.getContext().getString(R.string.app_version), 16);
		String s = Integer.toString(x);
		Logger.info(tag, "Write auth");
		byte[] value = s.getBytes(Charset.defaultCharset());
		getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(8), value));
	}
	
	/**
	 * Reschedules itself every two seconds until reportImpedance or stop removes it.
	 */
	final Runnable retryAuth = new Runnable() {
		public void run() {
			Logger.warning(tag, "retrying authentication");
			findDevice();
			connection.getHandler().postDelayed(retryAuth, 2000);
		}
	};
	
	/**
	 * stop() first cancels an earlier poller and retry, so repeated setups do not stack timers.
	 * The reads of characteristics 1, 2, 9 and 4 and the puff-reading write are queued in that
	 * order. The poller thread only posts to the connection handler, which queues the re-read.
	 */
	private void finishMemory() {
        stop();
        getGatt().enqueue(GattOperation.descriptor(device.getCharacteristics().get(7), true));
        
        getGatt().enqueueRead(device.getCharacteristics().get(1));
        
        // twist
        getGatt().enqueueRead(device.getCharacteristics().get(2));
        
        // alarm
        getGatt().enqueueRead(device.getCharacteristics().get(9));
        
    	getGatt().enqueueRead(device.getCharacteristics().get(4));
    	
        startReadingPuffs();
        
	    // re-read characteristic 4 every two minutes
		this.poller = Executors.newSingleThreadScheduledExecutor();
		this.poller.scheduleWithFixedDelay(new Runnable() {
			public void run() {
		        connection.getHandler().post(new Runnable() {
					@Override
					public void run() {
						getGatt().enqueueRead(device.getCharacteristics().get(4));
					}
					
				});
			}
		}, 1, 2, TimeUnit.MINUTES);
		
        reportVersion("1.0");
	}

	/**
	 * Results 1 and 5 ask for the next memory line; all others are ignored.
	 */
	@Override
	protected void onControlResult(byte result) {
		switch (result) {
		case 1:
		case 5:
            requestMemoryLine();
		}
	}
	
	/**
	 * A fixed signature in bytes 0–3 gives OVERFLOW, and one in bytes 0, 1, 3 and 4 (byte 2 is not
	 * checked) gives NUM_RECORDS; any other packet is PUFF.
	 */
	@Override
	protected PacketType classify(byte[] packet) {
		return handleControlParameters(packet) ? 
                PacketType.OVERFLOW : (handlePuff(packet) ? 
                		PacketType.NUM_RECORDS : PacketType.PUFF);
	}
	
	private boolean handleControlParameters(byte[] parameters) {
		return (parameters[0] == 0x4F && parameters[1] == 0x56
                && parameters[2] == 0x45 && parameters[3] == 0x52);
	}
	
	private boolean handlePuff(byte[] parameters) {
		return (parameters[0] == 0x4E && parameters[1] == 0x42
                && parameters[3] == 0x4F && parameters[4] == 0x46);
	}

	/**
	 * Writes 5 to characteristic 3 only when the device session has auto-reconnect on.
	 */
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
		return new TimeSyncCodec();
	}
	
	@Override
	void writeTwist(int twist) {
		byte[] data = DeviceMath.encodeTwist(twist);
        getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(2), data));
	}
	
	/**
	 * Sends the alarm's raw value as two little-endian bytes; bits above the low 16 are dropped.
	 */
	@Override
	void writeAlarm(Alarm alarm) {
		int value = alarm.toRaw();
		byte[] data = new byte[] {(byte) (value & 0xFF), (byte) ((value >> 8) & 0xFF)};
		getGatt().enqueue(GattOperation.write(device.getCharacteristics().get(9), data));
	}
}
