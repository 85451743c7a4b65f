package com.obdarix.app.ble;

/**
 * Created in onServicesReady when discovery.isCompatible returns true; no fields.
 */
public class BondRequiredEvent {
}
