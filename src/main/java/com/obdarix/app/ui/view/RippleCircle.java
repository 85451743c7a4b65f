package com.obdarix.app.ui.view;

/**
 * The circle a RippleAnimation grows: its centre and its start and end radius, in pixels.
 */
public class RippleCircle {

    final int centerX;
    final int centerY;
    final int startRadius;
    final int endRadius;

    public RippleCircle(int centerX, int centerY, int startRadius, int endRadius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.startRadius = startRadius;
        this.endRadius = endRadius;
    }
}
