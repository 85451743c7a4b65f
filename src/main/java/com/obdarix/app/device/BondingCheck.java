/*
 * Reports that bonding is needed whenever Secrets.isLollipopOrNewer is false.
 */
package com.obdarix.app.device;

import com.obdarix.app.util.Secrets;

public class BondingCheck {
    static boolean needsBonding() {
        return !Secrets.isLollipopOrNewer;
    }
}
