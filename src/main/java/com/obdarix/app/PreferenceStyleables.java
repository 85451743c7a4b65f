package com.obdarix.app;

/**
 * The styleable attribute arrays of the app's custom views and preferences (res/values/attrs.xml).
 */
public final class PreferenceStyleables {
    public static final int[] NumberPicker = R.styleable.NumberPicker;
    public static final int[] SlidingLayout = R.styleable.SlidingLayout;
    public static final int[] MaxWidthViewGroup = R.styleable.MaxWidthViewGroup;
    public static final int[] ScaledSeekBar = R.styleable.ScaledSeekBar;
    public static final int[] TransparentButton = R.styleable.TransparentButton;
    public static final int[] TrendBar = R.styleable.TrendBar;

    private PreferenceStyleables() {
    }
}
