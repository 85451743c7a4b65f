package com.obdarix.app.util;

import com.obdarix.app.network.SessionManager;

/**
 * Puffs are stored per user, so a device's memory is only read while a user is signed in.
 */
public class PuffReading {
    public static boolean isAllowed() {
        return SessionManager.hasUser();
    }
}
