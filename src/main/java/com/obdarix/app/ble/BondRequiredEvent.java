package com.obdarix.app.ble;

/**
 * Created in onServicesReady when discovery.needsBonding returns true; no fields.
 */
public class BondRequiredEvent {
}
