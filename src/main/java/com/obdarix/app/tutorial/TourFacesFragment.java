/*
 * Tour page that shows a grid of faces and, the first time the page becomes visible, animates it.
 * The layout and message switch to US/JP versions via the host's flag. animateFaces scales up
 * seven avatars in a staggered order and then fades in every other child of the faces frame.
 * facesShown makes the animation run once per created view.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

import java.util.HashSet;
import java.util.Set;

public class TourFacesFragment extends TrackedFragment {
    /**
     * Set on first animation and reset each time the view is recreated.
     */
    private boolean facesShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final boolean usFormat = ((TourActivity)getActivity()).isUsFormat();
        View view = inflater.inflate(usFormat ? R.layout.tour_fragment_4_us : R.layout.tour_fragment_4, container, false);

        // A recreated view starts unanimated, so the flag is cleared to let the animation play
        // again.
        facesShown = false;

        TextView title = (TextView) view.findViewById(R.id.tour_title);
        title.setText(R.string.tour_title4);

        TextView text = (TextView) view.findViewById(R.id.tour_text);
        text.setText(usFormat ? R.string.tour_message4_us : R.string.tour_message4);

        return view;
    }

    /**
     * The pager calls this when the page is shown or hidden; only showing triggers the animation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            animateFaces();
        }
    }

    private void animateFaces() {
        if (!facesShown) {
            facesShown = true;
            final View root = getView();
            assert root != null;
            // Avatars collected here are skipped in the fade-in loop below so they are only
            // scaled, not faded.
            Set<View> lateFaces = new HashSet<>();

            View avatarCentered = root.findViewById(R.id.avatarCenter);
            lateFaces.add(avatarCentered);
            // Scale target 1 is full size; the centre avatar starts with no delay.
            avatarCentered.animate().scaleX(1).scaleY(1);

            View avatar2 = root.findViewById(R.id.avatar2);
            lateFaces.add(avatar2);
            // Each further avatar starts 120 ms after the previous one, reaching 720 ms for
            // avatar7.
            avatar2.animate().scaleX(1).scaleY(1).setStartDelay(120);

            View avatar3 = root.findViewById(R.id.avatar3);
            lateFaces.add(avatar3);
            avatar3.animate().scaleX(1).scaleY(1).setStartDelay(240);

            View avatar4 = root.findViewById(R.id.avatar4);
            lateFaces.add(avatar4);
            avatar4.animate().scaleX(1).scaleY(1).setStartDelay(360);

            View avatar5 = root.findViewById(R.id.avatar5);
            lateFaces.add(avatar5);
            avatar5.animate().scaleX(1).scaleY(1).setStartDelay(480);

            View avatar6 = root.findViewById(R.id.avatar6);
            lateFaces.add(avatar6);
            avatar6.animate().scaleX(1).scaleY(1).setStartDelay(600);

            View avatar7 = root.findViewById(R.id.avatar7);
            lateFaces.add(avatar7);
            avatar7.animate().scaleX(1).scaleY(1).setStartDelay(720);

            ViewGroup iconFrame = (ViewGroup) root.findViewById(R.id.tour_faces_frame);

            // Every other direct child of the frame fades in at 840 ms, after the last avatar has
            // started.
            for(int i = 0; i < iconFrame.getChildCount(); i++) {
                View icon = iconFrame.getChildAt(i);
                if (!lateFaces.contains(icon)) {
                    icon.animate().alpha(1f).setStartDelay(840);
                }
            }
        }
    }
}
