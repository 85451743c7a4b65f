package com.obdarix.app.network;

/** Bus event: puffs were uploaded. */
public class PuffsSyncedEvent {
}
