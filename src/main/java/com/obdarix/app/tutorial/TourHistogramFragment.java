/*
 * Tour page with a histogram that fades in the first time the page is shown. Title and message
 * switch to US/JP strings via the host TourActivity.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public class TourHistogramFragment extends TrackedFragment {
    /**
     * Set on first fade-in and reset each time the view is recreated.
     */
    private boolean histogramShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tour_fragment_2, container, false);

        // Cleared so a recreated view fades in again instead of staying hidden.
        histogramShown = false;

        // Host must be TourActivity for the format lookup below.
        final TourActivity activity = (TourActivity) getActivity();

        TextView title = (TextView) view.findViewById(R.id.tour_title);
        title.setText(activity.isUsFormat() ? R.string.tour_title2_us : R.string.tour_title2);

        TextView text = (TextView) view.findViewById(R.id.tour_text);
        text.setText(activity.isUsFormat() ? R.string.tour_message2_us : R.string.tour_message2);

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only showing the page triggers the fade; hiding does nothing.
        if (isVisibleToUser) {
            animateHistogram();
        }
    }

    private void animateHistogram() {
        // Runs once per created view.
        if (!histogramShown) {
            histogramShown = true;
            final View root = getView();
            assert root != null;
            View histogramFrame = root.findViewById(R.id.tour_histogram_frame);
            // Fades the whole histogram frame to fully opaque.
            histogramFrame.animate().alpha(1f);
        }
    }
}
