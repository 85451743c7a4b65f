/*
 * First tour page: inflates its layout, sets title and message, picking the US/JP message when the
 * host TourActivity says so, and once laid out starts a teal ripple centred on the e-cig image.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;
import com.obdarix.app.ui.view.CanvasAnimationView;
import com.obdarix.app.ui.view.RippleAnimation;
import com.obdarix.app.ui.view.RippleCircle;

public class TourECigFragment extends TrackedFragment {

    /**
     * Canvas view that draws the ripple; set in onCreateView before the posted runnable reads it.
     */
    CanvasAnimationView animationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tour_fragment_1, container, false);

        animationView = (CanvasAnimationView) view.findViewById(R.id.animation_view);
        final View ecigView = view.findViewById(R.id.tourECig);
        // Posted so it runs after layout, when the image has real bounds; before that its left,
        // right, top and bottom are not yet set.
        ecigView.post(new Runnable() {
            @Override
            public void run() {
                int startColor = android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.teal_light);
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Uses the larger screen side so the ripple reaches the far edges.
                int size = Math.max(metrics.widthPixels, metrics.heightPixels);
                int centerX = (ecigView.getLeft() + ecigView.getRight()) / 2;
                // Centre is raised 6 dp: at density 2 that is 12 pixels above the image's middle.
                int centerY = (ecigView.getTop() + ecigView.getBottom()) / 2 + (int)(-6f * metrics.density);
                // Grows from radius 1 to size / 1.7; on a 1920-pixel side that is 1129 pixels.
                RippleCircle rippleCircle = new RippleCircle(centerX, centerY, 1, (int)(size / 1.7));
                // Runs for 5000 ms starting from the light teal colour.
                RippleAnimation animation = new RippleAnimation(5000L, startColor, rippleCircle);
                animationView.setCanvasAnimation(animation).advanceAnimation();
            }
        });

        // Host must be TourActivity, or this cast fails.
        final boolean usFormat = ((TourActivity)getActivity()).isUsFormat();

        TextView title = (TextView) view.findViewById(R.id.tour_title);
        title.setText(R.string.tour_title1);

        TextView text = (TextView) view.findViewById(R.id.tour_text);
        text.setText(usFormat ? R.string.tour_message1_us : R.string.tour_message1);

        return view;
    }
}
