/*
 * Concrete AppComponents with no overrides, so every service comes from the base class's lazy
 * getters.
 */
package com.obdarix.app;

import android.content.Context;

public class DefaultAppComponents extends AppComponents {

    public DefaultAppComponents(Context context) {
        super(context);
    }
}
