/*
 * Hosts the four-page tutorial pager with its dot indicator and an action bar button that either
 * moves to the next page or closes the tutorial. onCreateView builds the pager on a
 * TutorialPagerAdapter from the child fragment manager and registers a TutorialPageChangeListener
 * on the indicator. That listener invalidates the options menu on each page change, so
 * onCreateOptionsMenu runs again and picks the menu for the current page. The host activity must
 * be a TutorialActivity for the close action to work.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;
import com.viewpagerindicator.CirclePageIndicator;

public class TutorialFragment extends TrackedFragment {

	// Instances
	private ViewPager viewPager;
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Inflate the view
		final View rootView = inflater.inflate(R.layout.tutorial_pager, container, false);
		
		// Setting the pager
		viewPager = (ViewPager) rootView.findViewById(R.id.tutorial_pager);
		TutorialPagerAdapter adapter = new TutorialPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		CirclePageIndicator indicator = (CirclePageIndicator) rootView.findViewById(R.id.tutorial_indicator);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new TutorialPageChangeListener(this));
		
		// Set title
		getActivity().setTitle(R.string.tutorial_title1);
		
		return rootView;
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    // Pages 0 to 2 get the next action; page 3, the last of the adapter's four, gets the
	    // got-it action instead.
	    if (viewPager.getCurrentItem() < 3) {
	        inflater.inflate(R.menu.next, menu);
	    } else {
            inflater.inflate(R.menu.got_it, menu);
        }
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    
        boolean result;
        
	    if (item.getItemId() == R.id.action_next) {
	        int current = viewPager.getCurrentItem();
	        // Smooth-scrolls one page on; the page-change listener then updates the title and
	        // menu.
	        viewPager.setCurrentItem(current + 1, true);
	        result = true;
	        
	    } else if (item.getItemId() == R.id.action_got_it || item.getItemId() == android.R.id.home) {
	        final TutorialActivity activity = ((TutorialActivity) getActivity());
	        activity.closeTutorial();
	        result = true;
	        
	    } else {
	        result = super.onOptionsItemSelected(item);
	    }
	    
        return result;
    }
	
}
