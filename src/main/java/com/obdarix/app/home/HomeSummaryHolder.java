/*
 * Binds a PuffSummary onto the home card. It fills in the puff count, the truncated cigarette
 * equivalent with plural labels, and the nicotine amount to one decimal. Then it shows exactly one
 * of four header sections, chosen from the goal type and whether the profile still smokes, and
 * animates the squircle toward the progress percent, capped at 100. The constructor tints the
 * squircle background, wires a tap to the history drawer item, and hands the clipping frame and
 * scaled views to the adapter, which must implement SquircleHost. Data arrives through bindData,
 * not through JSON binding.
 */
package com.obdarix.app.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.goals.Goal;
import com.obdarix.app.goals.GoalType;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.ui.view.ClippingRelativeLayout;
import com.obdarix.app.ui.view.SquircleView;
import com.obdarix.app.util.AppUtils;

public class HomeSummaryHolder extends EventViewHolder {
	private TextView puffsLabel;
	private TextView puffsText;
	private TextView cigEqText;
	private TextView cigEqLabel;
	private TextView nicotineText;
	private SquircleView squircle;
	private View noGoalSmokerView;
	private View goalSmokerView;
	private View progressView;
	private TextView goalNumText;
	private TextView nonSmokerNoGoalText;
	private TextView progressText;

	public HomeSummaryHolder(View itemView, EventAdapter adapter, final DrawerActivity activity) {
		super(itemView, adapter);

		// Squircle
		ImageView squircleBg = (ImageView)itemView.findViewById(R.id.home_squircle_bg);
		int bgColor = android.support.v4.content.ContextCompat.getColor(adapter.getContext(), R.color.gray_lighter);
		// SRC_ATOP repaints only the image's opaque pixels with the light gray, so the background
		// keeps its shape.
		squircleBg.setColorFilter(new PorterDuffColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP));
		squircle = (SquircleView)itemView.findViewById(R.id.home_squircle);
		puffsText = (TextView)itemView.findViewById(R.id.home_num_puffs);
		cigEqText = (TextView)itemView.findViewById(R.id.home_cig_eq);
		puffsLabel = (TextView)itemView.findViewById(R.id.home_num_puffs_lbl);
		cigEqLabel = (TextView)itemView.findViewById(R.id.home_cig_eq_lbl);
		nicotineText = (TextView)itemView.findViewById(R.id.home_nicotine);

		// Top Texts
		noGoalSmokerView = itemView.findViewById(R.id.home_smoker_no_goal);
		goalSmokerView = itemView.findViewById(R.id.home_smoker_goal);
		goalNumText = (TextView)itemView.findViewById(R.id.home_smoker_goal_num);
		nonSmokerNoGoalText = (TextView)itemView.findViewById(R.id.home_non_smoker_no_goal);

		// Non-smoker goal
		progressView = itemView.findViewById(R.id.home_progress);
		progressText = (TextView) itemView.findViewById(R.id.home_progress_num);

		// Navigate to history fragment
		ClippingRelativeLayout squircleFrame = (ClippingRelativeLayout)itemView.findViewById(R.id.home_squircle_frame);
		squircleFrame.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				activity.selectDrawerItem(R.id.drawer_history);
				activity.trackButtonPress("action_activity_squircleTouch");
			}
		});
		// The cast makes SquircleHost a requirement on the adapter; any other adapter type throws
		// ClassCastException here.
		SquircleHost host = (SquircleHost)getAdapter();
		host.setClippingLayout(squircleFrame);
		host.setScaledViews(squircle, squircleBg);
	}

	/**
	 * The summary card has no JSON payload, so JSON binding is a no-op.
	 */
	@Override public void bind(JsonObject json) {
		// noop
	}

	void bindData(PuffSummary data) {
		// A null summary, such as the loader returns when there is no profile, leaves whatever was
		// bound before on screen.
		if (data == null) {
			return;
		}

		Context context = getAdapter().getContext();
		puffsText.setText(String.valueOf(data.puffCount));
		String quantityStr = context.getResources().getQuantityString(R.plurals.home_puffs, data.puffCount);
		puffsLabel.setText(quantityStr);

		// The cast truncates, so 2.9 equivalents show as "2" and select the plural form for 2.
		int cigs = (int)data.cigEquivalents;
		cigEqText.setText(String.valueOf(cigs));
		String cigQuantityStr = context.getResources().getQuantityString(R.plurals.home_cigs, cigs);
		cigEqLabel.setText(cigQuantityStr);

		// The value is formatted with the default locale and wrapped in bold HTML before the
		// localized nicotine label.
		Spanned formattedNicotine = Html.fromHtml(String.format("<b>%.1f</b> " + context.getString(R.string.home_nicotine), data.nicotine));
		nicotineText.setText(formattedNicotine);

		bindGoalState(data);
	}

	/**
	 * Relies on a non-null profile, which the loader guarantees by returning no summary without
	 * one. A real-cigarette goal is shown only to smokers, and a non-smoker holding one sees the
	 * no-goal view. Every other goal type uses the percent section whatever the smoking status.
	 */
	private void bindGoalState(PuffSummary data) {
		SmokerProfile profile = data.profile;
		Goal goal = data.goal;
		if (goal != null) {
			// Cigarette goals are only shown for smokers
			if (goal.getType() == GoalType.REAL_CIGS) {
				if (profile.isStillSmoking()) {
					bindSmokerGoal(data, goal);
				} else {
					bindNonSmokerNoGoal(data, profile.getStop());
				}
			} else {
				bindNonSmokerGoal(data);
			}
		} else if (profile.isStillSmoking()) {
			bindSmokerNoGoal();
		} else {
			bindNonSmokerNoGoal(data, profile.getStop());
		}
	}

	private void bindSmokerGoal(PuffSummary data, Goal goal) {
		showSection(SummaryState.SMOKER_GOAL);
		org.joda.time.LocalDate end = goal.getEndDate();
		assert end != null;
		// Whole days from today to the goal's end date: an end five days ahead shows "5", and a
		// past end date gives a negative number.
		int days = org.joda.time.Days.daysBetween(new org.joda.time.LocalDate(), end).getDays();
		goalNumText.setText(String.valueOf(days));
		animateProgress(data.progressPercent, true);
	}

	private void bindNonSmokerGoal(PuffSummary data) {
		showSection(SummaryState.NON_SMOKER_GOAL);
		float percent = data.progressPercent;
		// The label shows the uncapped percent, so 123.6 reads "124%", while the ring itself stops
		// at 100.
		if (percent > 999) {
			progressText.setText("+999%");
		} else {
			progressText.setText(String.valueOf(Math.round(percent)) + "%");
		}

		animateProgress(percent, true);
	}

	private void bindSmokerNoGoal() {
		showSection(SummaryState.SMOKER_NO_GOAL);
		// Always a full ring; this matches the fixed 100 the loader gives smokers without a goal.
		animateProgress(100, true);
	}

	private void bindNonSmokerNoGoal(PuffSummary data, org.joda.time.LocalDate stopDate) {
		showSection(SummaryState.NON_SMOKER_NO_GOAL);
		// The time-ago text is measured from the day before the stop date.
		String sinceText = AppUtils.formatTimeAgo(stopDate.minusDays(1), getAdapter().getContext());
		nonSmokerNoGoalText.setText(sinceText);
		animateProgress(data.progressPercent, true);
	}

	/**
	 * Every call sets all four views, so exactly one section is visible and leftovers from a
	 * recycled binding are hidden.
	 */
	private void showSection(SummaryState state) {
		nonSmokerNoGoalText.setVisibility(state == SummaryState.NON_SMOKER_NO_GOAL ? View.VISIBLE : View.GONE);
		progressView.setVisibility(state == SummaryState.NON_SMOKER_GOAL ? View.VISIBLE : View.GONE);
		noGoalSmokerView.setVisibility(state == SummaryState.SMOKER_NO_GOAL ? View.VISIBLE : View.GONE);
		goalSmokerView.setVisibility(state == SummaryState.SMOKER_GOAL ? View.VISIBLE : View.GONE);
	}

	/**
	 * Percentages above 100 are clamped before drawing. With animation, ObjectAnimator drives the
	 * "progress" property from its current value over 600 ms; otherwise the value is set directly.
	 * Every caller in this class passes true.
	 */
	private void animateProgress(float percent, boolean animate) {
		if (percent > 100) {
			percent = 100;
		}

		if (animate) {
			ObjectAnimator.ofFloat(squircle, "progress", percent)
					.setDuration(600)
					.start();
		} else {
			squircle.setProgress(percent);
		}
	}
}
