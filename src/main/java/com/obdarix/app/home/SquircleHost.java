package com.obdarix.app.home;

import android.view.View;

import com.obdarix.app.ui.view.ClippingRelativeLayout;

/**
 * Adapter side of the summary header: takes its clipped frame and the two squircle views.
 */
public interface SquircleHost {
    void setClippingLayout(ClippingRelativeLayout layout);

    void setScaledViews(View view1, View view2);
}
