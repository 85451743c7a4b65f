/*
 * Describes one queued GATT request: a read, a characteristic write or a descriptor change, each
 * tied to a non-null characteristic. The static factories fix the payload: null for reads, the
 * caller's bytes for writes, and {1} or {0} for descriptors. Equality over characteristic, type
 * and payload lets callers such as turnLightsOff name a pending operation by rebuilding an equal
 * one.
 */
package com.obdarix.app.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import java.util.Arrays;

class GattOperation {

    static GattOperation read(BluetoothGattCharacteristic characteristic) {
        return new GattOperation(characteristic, null, OpType.READ);
    }

    static GattOperation write(BluetoothGattCharacteristic characteristic, byte[] payload) {
        return new GattOperation(characteristic, payload, OpType.WRITE);
    }

    static GattOperation descriptor(BluetoothGattCharacteristic characteristic, boolean enabled) {
        return new GattOperation(characteristic, new byte[]{(byte) (enabled ? 1 : 0)}, OpType.DESCRIPTOR);
    }

    private final BluetoothGattCharacteristic characteristic;

    private final byte[] payload;
    private final OpType type;

    private GattOperation(BluetoothGattCharacteristic characteristic, byte[] payload, OpType type) {
        // A null characteristic is rejected at construction, so equals and hashCode can
        // dereference it without checks.
        if (characteristic == null) {
            throw new NullPointerException();
        }

        this.characteristic = characteristic;
        this.payload = payload;
        this.type = type;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public byte[] getPayload() {
        return payload;
    }

    public OpType getType() {
        return type;
    }

    /**
     * Characteristic, payload and type are compared, so a descriptor op with payload {1} does not
     * equal a write of {1} to the same characteristic, and two reads of one characteristic are
     * equal.
     */
    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GattOperation other = (GattOperation) o;
        if (!characteristic.equals(other.characteristic)) return false;
        if (type != other.type) return false;
        return Arrays.equals(payload, other.payload);

    }

    @Override
    public int hashCode() {
        // Type is left out of the hash. A descriptor {1} and a write {1} on one characteristic
        // therefore share a hash but differ under equals, and equal operations still always hash
        // alike. Reads hash their null payload as 0.
        int result = characteristic.hashCode();
        result = 31 * result + (payload != null ? Arrays.hashCode(payload) : 0);
        return result;
    }
}
