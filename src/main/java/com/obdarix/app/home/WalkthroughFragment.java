/*
 * Shows a five-step walkthrough from one inflated layout. Each step's button fades its panel out
 * and scales the next one in. The last button fades step five and then removes the fragment
 * through its fragment manager.
 */
package com.obdarix.app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.TrackedFragment;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.util.AppUtils;

public class WalkthroughFragment extends TrackedFragment {

	@Override
	public View onCreateView(LayoutInflater inf, ViewGroup container, Bundle savedInstanceState) {
		// The host must be a SessionActivity, because its session start is used to look up the
		// user profile.
		final SessionActivity activity = (SessionActivity) getActivity();
		final ProfileStore ps = new ProfileStore(activity);
		final View view;
		view = inf.inflate(R.layout.home_walkthrough, container, false);
		// For a US or JP profile, the texts of two steps are replaced with their _us variants.
		if (AppUtils.isUsOrJpProfile(ps.getUserProfile(activity.getSessionStart()))) {
			((TextView) view.findViewById(R.id.walk_through_1b)).setText(R.string.walk_though_1b_us);
			((TextView) view.findViewById(R.id.walk_through_2b)).setText(R.string.walk_though_2b_us);
		}
		view.findViewById(R.id.walkthrough_button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabling the button first stops repeated taps from starting the same transition
				// again while it animates.
				v.setEnabled(false);
				animateOut(R.id.walkthrough1, R.id.walkthrough2);
			}
		});
		view.findViewById(R.id.walkthrough_button2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				animateOut(R.id.walkthrough2, R.id.walkthrough3);

			}
		});
		view.findViewById(R.id.walkthrough_button3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				animateOut(R.id.walkthrough3, R.id.walkthrough4);
			}
		});
		view.findViewById(R.id.walkthrough_button4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				animateOut(R.id.walkthrough4, R.id.walkthrough5);
			}
		});
		view.findViewById(R.id.walkthrough_button5).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				view.findViewById(R.id.walkthrough5).animate().alpha(0).withEndAction(new Runnable() {
					@Override
					public void run() {
						// Runs only after the fade ends, so the fragment is removed once step five
						// is invisible.
						getFragmentManager().beginTransaction().remove(WalkthroughFragment.this).commit();
					}
				});
			}
		});
		return view;
	}

	/**
	 * Fades panel vid to transparent, then hides it with GONE so it gives up its layout space. It
	 * then grows panel vid2 from zero scale to full size. It is only called from clicks, so
	 * getView is already set.
	 */
	final void animateOut(int vid, final int vid2) {
		final View view = getView();
		assert view != null;
		final View toAnimate = view.findViewById(vid);
		toAnimate.animate().alpha(0).withEndAction(new Runnable() {
			@Override
			public void run() {
				toAnimate.setVisibility(View.GONE);
				final View v2 = view.findViewById(vid2);
				v2.setScaleX(0);
				v2.setScaleY(0);
				v2.setVisibility(View.VISIBLE);
				v2.animate().scaleX(1).scaleY(1);
			}
		});
	}

}
