/*
 * Shows one tutorial page, chosen by a 1-based page number stored in its arguments, and reports
 * some pages to the analytics tracker as screen views. newInstance stores the pager position plus
 * one, onCreate reads it back, and both onStart and onCreateView branch on it. The fragment must
 * therefore be created through newInstance, or getArguments returns nothing to read.
 */
package com.obdarix.app.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.TrackedFragment;

public class TutorialPageFragment extends TrackedFragment {

	private int pageNumber;

	
	public static TutorialPageFragment newInstance(int page) {
		TutorialPageFragment fragment = new TutorialPageFragment();
		
		Bundle args = new Bundle();
		// Stored 1-based: pager position 0 becomes page 1, and position 3 becomes page 4.
		args.putInt("fragNumber", page + 1);
		fragment.setArguments(args);
		
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pageNumber = getArguments().getInt("fragNumber");
	}

	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Tracking this view
	    if (pageNumber == 1 || pageNumber == 4) {
    	    final Tracker tracker = ObdarixApp.getInstance().getTracker();
    	    tracker.setScreenName(pageNumber == 1 ? "TutorialAboutEcigView" : "TutorialResumeEcigView");
            tracker.send(new HitBuilders.ScreenViewBuilder().build());
	    }
	}

	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
	    // Inflate view
	    View view;

		// Inflate corresponding view
		switch (pageNumber) {
			case 1:
				view = inflater.inflate(R.layout.tutorial_fragment_1, container, false);
				break;

			case 2:
				view = inflater.inflate(R.layout.tutorial_fragment_2, container, false);
				break;
				
			// Page 3 reuses page 2's layout and swaps in its own subtitle, message and picture.
			case 3:
				view = inflater.inflate(R.layout.tutorial_fragment_2, container, false);
				((TextView) view.findViewById(R.id.tutorial_subtitle)).setText(R.string.tutorial_subtitle3);
				((TextView) view.findViewById(R.id.tutorial_message)).setText(R.string.tutorial_msg3);
				((ImageView) view.findViewById(R.id.tutorial_pic)).setImageResource(R.drawable.reservoirwireframe2);
				break;

			// Page 4, and any number outside 1 to 3, uses the fourth layout.
			default:
				view = inflater.inflate(R.layout.tutorial_fragment_4, container, false);
				break;
		}
		
		return view;
	}
	
}
