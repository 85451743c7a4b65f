package com.obdarix.app.ui;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Screen-size conversions, colour blending and activity starts with a shared-element transition.
 */
public final class DisplayUtils {

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Blends from one colour to the other, channel by channel; fraction is clamped to 0..1. */
    public static int interpolateColor(float fraction, int from, int to) {
        float f = Math.max(0f, Math.min(1f, fraction));
        int color = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int a = (from >> shift) & 0xff;
            int b = (to >> shift) & 0xff;
            color |= Math.round(a + (b - a) * f) << shift;
        }
        return color;
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }

    /** Starts the activity with the view as a shared element under the given transition name. */
    public static void startActivity(Activity activity, Intent intent, View view, String name) {
        activity.startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(activity, view, name).toBundle());
    }

    public static void startForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }
}
