/*
 * Tour page whose icons fade in one after another the first time the page is visible. The
 * animation is tried both when the view is created and when the pager marks the page visible,
 * because either can happen first, and iconsShown makes it run once per view.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public class TourIconsFragment extends TrackedFragment {
    private boolean iconsShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tour_fragment_3, container, false);

        // Cleared so a recreated view animates again.
        iconsShown = false;

        TextView title = (TextView) view.findViewById(R.id.tour_title);
        title.setText(R.string.tour_title3);

        TextView text = (TextView) view.findViewById(R.id.tour_text);
        text.setText(R.string.tour_message3);

        return view;
    }

    /**
     * Covers the case where the page was already marked visible before its view existed.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getUserVisibleHint()) {
            animateIcons();
        }
    }

    /**
     * Pager visibility change; only showing triggers the animation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            animateIcons();
        }
    }

    private void animateIcons() {
        if (!iconsShown) {
            final View root = getView();
            // With no view yet the flag stays false, so the later call from onViewCreated can
            // still animate.
            if (root == null) {
                return;
            }
            iconsShown = true;
            ViewGroup iconFrame = (ViewGroup) root.findViewById(R.id.tour_icons_frame);

            for(int i = 0; i < iconFrame.getChildCount(); i++) {
                View icon = iconFrame.getChildAt(i);
                // Each child is delayed 40 ms per index: the sixth child (index 5) starts at 200
                // ms.
                icon.animate().alpha(1f).setStartDelay(40 * i);
            }
        }
    }
}
