/*
 * Builds one page of the tour: a title, a button whose text comes from an HTML string resource,
 * and a set of images and labels that fade in when the page is first shown to the user.
 * onCreateView inflates the layout and wires the button to a TourBuyClickListener that is given
 * the US-format flag read from the host activity. setUserVisibleHint triggers
 * startEntranceAnimations, and animationsStarted makes the fades run at most once per created
 * view. The host activity must be a TourActivity, or the cast in onCreateView fails.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;

public class TourFragment5 extends TrackedFragment {

    // Saving state 
    private boolean animationsStarted = false;

    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.tour_fragment_5, container, false);
        // Reset for each new view, so a recreated view gets its fade-in again.
        animationsStarted = false;
        
        final TourActivity activity = ((TourActivity) getActivity());
        final boolean isUsFormat = activity.isUsFormat();
       
        // Title
        final TextView title = (TextView) rootView.findViewById(R.id.tour_title);
        title.setText(R.string.tour_title5);
                
        // Buttons
        Button button = (Button) rootView.findViewById(R.id.tour_button);
        // Html.fromHtml turns the markup in the string resource into styled text.
        button.setText(Html.fromHtml(getString(R.string.tour_buy_android)));
        button.setOnClickListener(new TourBuyClickListener(this, isUsFormat));
        
        // Return the View
        return rootView;
    }

    
    /**
     * Actions overriding
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        
        if (isVisibleToUser) {
            startEntranceAnimations();
        }
    }
    
    
    /**
     * Start the entrance animations (will only do it once)
     */
    private void startEntranceAnimations() {
        if (!animationsStarted) {
            animationsStarted = true;
            
            View rootView = getView();
            assert rootView != null;
            
            // The fades are staggered by start delay: the first image and its label at 0 ms, the
            // shadow at 150 ms, the second image and its label at 300 ms, and the button last at
            // 600 ms.
            rootView.findViewById(R.id.tour_eCig).animate().alpha(1f);
            rootView.findViewById(R.id.tour_eCig_label).animate().alpha(1f);
            rootView.findViewById(R.id.tour_eCig_shadow).animate().alpha(1f).setStartDelay(150);
            rootView.findViewById(R.id.tour_eCig2).animate().alpha(1f).setStartDelay(300);
            rootView.findViewById(R.id.tour_eCig2_label).animate().alpha(1f).setStartDelay(300);
            rootView.findViewById(R.id.tour_button).animate().alpha(1f).setStartDelay(600);
        }
    }
    
}
