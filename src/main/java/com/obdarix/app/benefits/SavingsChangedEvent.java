/*
 * Empty marker event; posting it on the bus makes SavingsLoader reload.
 */
package com.obdarix.app.benefits;

public class SavingsChangedEvent {
}
