/*
 * Picks a device data handler from the firmware version in a characteristic's first byte and
 * starts it. An unknown version, or a handler whose constructor rejects the device's
 * characteristics, triggers a service rediscovery. The static discovered flag makes a later
 * failure with a supported version stop the connection instead.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import de.greenrobot.event.EventBus;

import com.crashlytics.android.Crashlytics;
import com.obdarix.app.util.Logger;

public class ProtocolSelector {
	
	static boolean discovered;
	private final BleManager connection;
	private final GattQueue queue;
	private final DeviceSession device;
	
	private static final String tag = ProtocolSelector.class.getSimpleName();
	
	public ProtocolSelector(BleManager connection, GattQueue queue, DeviceSession device){
		this.connection = connection;
		this.queue = queue;
		this.device = device;
	}
	
	/**
	 * Returns the started handler, or null after handleVersion has reacted to the failure.
	 */
	public DeviceDataHandler selectProtocol(BluetoothGattCharacteristic c) {
		DeviceDataHandler prot = null;
		int version = readVersion(c);
		try {
			// A GattException from a handler constructor means the characteristics do not fit; the
			// null result is handled below.
			prot = createProtocol(version);
        } catch (GattException e) {
            // fall through
        }
        if(prot != null) {
            prot.start();
        } else {
            handleVersion(version);
        }
        return prot;
	}
	
	
	private int readVersion(BluetoothGattCharacteristic c) {
		int version = c.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Logger.info(tag, "firmware version : " + version);
        Crashlytics.setInt("fwVersion", version);
        return version;
	}
	
	/**
	 * Versions 20–23, 32–33 and 34–35 map to the three handlers; any other version gives null
	 * without an exception.
	 */
	private DeviceDataHandler createProtocol(int version) {
        DeviceDataHandler prot = null;
        if(version >= 20 && version <= 23) {
            prot = new LegacyDeviceHandler(device, connection, queue, version);
        } else if(version == 32 || version == 33) {
            prot = new ProtocolV32(device, connection, queue, version);
        } else if(version == 34 || version == 35) {
            prot = new ProtocolV34(device, connection, queue, version);
        }
        return prot;
    }
	
	/**
	 * The flag is static, so it spans all selector instances. The first failure rediscovers
	 * services. A later failure with a supported version fully stops the connection and posts the
	 * version, while an unsupported one logs a repeated-discovery exception and rediscovers again.
	 */
	private void handleVersion(int version) {
        boolean supported = (version >= 20 && version <= 23) || (version >= 32 && version <= 35);
        if(discovered && supported) {
            connection.fullStop();
            EventBus.getDefault().post(new CountEvent(version));
        } else {
            if(discovered) {
                Crashlytics.logException(new GattException("Repeated service discovery"));
            }
            discovered = true;
            // discover the services again and retry
            new GattRefresher(connection).rediscoverServices();
        }
    }

}
