/*
 * Callback receiving the new integer index each time it changes.
 */
package com.obdarix.app.ui.view;

public interface IndexListener {
    void onIndexChanged(int index);
}
