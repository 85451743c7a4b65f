/*
 * Callback receiving the new float fraction value each time it changes.
 */
package com.obdarix.app.ui.view;

public interface FractionListener {
    void onFractionChanged(float fractionValue);
}
