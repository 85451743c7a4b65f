package com.obdarix.app.ble;

/**
 * Type of Bluetooth response packet.
 */
enum PacketType {
    /**
     * A puff record.
     */
    PUFF,
    /**
     * Reached end of memory.
     */
    OVERFLOW,
    /**
     * Number of records in the device's memory.
     */
    NUM_RECORDS,
    /**
     * Device control parameters packet.
     */
    CONTROL_PARAMETERS,
    /**
     * Battery information packet.
     */
    BATTERY,
    /**
     * Unrecognized packet.
     */
    OTHER,
    /**
     * Memory error packet.
     */
    ERROR, VOLTAGE_DATA;
}
