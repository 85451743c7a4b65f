// Stand-in for the Facebook SDK's FacebookSdk (SDK not served): the stand-in SDK needs no set-up.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
    }
}
