/*
 * Lists the three kinds of GattOperation: characteristic read, characteristic write and descriptor
 * change.
 */
package com.obdarix.app.ble;

enum OpType {

    READ,
    WRITE,
    DESCRIPTOR
}
