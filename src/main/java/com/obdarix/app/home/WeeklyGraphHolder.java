/*
 * Binds a weekly graph card from the event's data graph, with one-letter day labels and bars
 * scaled against the busiest day. Tapping the card opens the history screen in DrawerActivity.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.ui.view.TrendBar;
import com.obdarix.app.util.DateUtils2;

import java.util.List;

public class WeeklyGraphHolder extends BaseCard {

	/**
	 * Seven fixed slots filled from event_day1..7 and trend_bar_1..7; bind writes entry i of the
	 * data graph into slot i.
	 */
	private final TextView[] dayLabels = new TextView[7];
	private final TrendBar[] trendBars = new TrendBar[7];
	/**
	 * Pattern E prints the short day name in the default locale; bind keeps its first letter
	 * uppercased, e.g. Mon gives M.
	 */
	private final org.joda.time.format.DateTimeFormatter dateFormatter = org.joda.time.format.DateTimeFormat.forPattern("E");

	public WeeklyGraphHolder(View view, EventAdapter adapter) {
		super(view, adapter);

		dayLabels[0] = (TextView) view.findViewById(R.id.event_day1);
		dayLabels[1] = (TextView) view.findViewById(R.id.event_day2);
		dayLabels[2] = (TextView) view.findViewById(R.id.event_day3);
		dayLabels[3] = (TextView) view.findViewById(R.id.event_day4);
		dayLabels[4] = (TextView) view.findViewById(R.id.event_day5);
		dayLabels[5] = (TextView) view.findViewById(R.id.event_day6);
		dayLabels[6] = (TextView) view.findViewById(R.id.event_day7);

		trendBars[0] = (TrendBar) view.findViewById(R.id.trend_bar_1);
		trendBars[1] = (TrendBar) view.findViewById(R.id.trend_bar_2);
		trendBars[2] = (TrendBar) view.findViewById(R.id.trend_bar_3);
		trendBars[3] = (TrendBar) view.findViewById(R.id.trend_bar_4);
		trendBars[4] = (TrendBar) view.findViewById(R.id.trend_bar_5);
		trendBars[5] = (TrendBar) view.findViewById(R.id.trend_bar_6);
		trendBars[6] = (TrendBar) view.findViewById(R.id.trend_bar_7);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Activity activity = getAdapter().getActivity();
				Intent i = new Intent(activity, DrawerActivity.class);
				i.putExtra("Drawer.drawerItem", "Drawer.history");
				// CLEAR_TOP reuses an existing DrawerActivity in the task and closes the
				// activities above it.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
				trackAction("action_userWeeklyGraph_showGraph");
			}
		});
	}

	@Override
	public void bind(JsonObject event) {
		super.bind(event);

		DataGraphResponse response = getGson().fromJson(event, DataGraphResponse.class);
		List<DailyPuffs> dayPuffs = response.dataGraph;
		int i = 0;
		int maxCount = 0;

		// The first pass sets the labels and finds the highest count. The data graph must have at
		// most seven entries, or the array index overflows.
		for (DailyPuffs day : dayPuffs) {
			org.joda.time.LocalDate dayDate = DateUtils2.parseDate(day.date);
			dayLabels[i].setText(dateFormatter.print(dayDate).substring(0, 1).toUpperCase());
			if (day.puffCount > maxCount) {
				maxCount = day.puffCount;
			}
			i++;
		}

		i = 0;
		for (DailyPuffs day : dayPuffs) {
			// Each bar is count divided by max, e.g. counts 5, 10, 0 give 0.5, 1, 0. When every
			// count is 0, all bars get 0 instead of dividing by zero.
			trendBars[i].setFractionValue(maxCount == 0 ? 0f : (float) day.puffCount / (float) maxCount);
			i++;
		}
	}
}
