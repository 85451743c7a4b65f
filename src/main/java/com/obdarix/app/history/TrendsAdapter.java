/*
 * Turns the fragment's loaded trend data into a horizontal list with one row per record of the
 * series chosen by the fragment's period, plus a trailing loading row. Each row draws two bars:
 * puffs on top, and below them a second metric picked by the fragment's filter, each scaled
 * against the largest value or limit in the whole series. Period and filter are read from the
 * fragment on every call, so after changing either the fragment must call rebuild or reloadAll to
 * recompute the maxima before rows are rebound. Both methods also schedule a legend update on the
 * fragment.
 */
package com.obdarix.app.history;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;

import java.util.List;

class TrendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
	final TrendsFragment fragment;
	private final org.joda.time.format.DateTimeFormatter dayFormat;
	private final org.joda.time.format.DateTimeFormatter monthFormat;
	private final org.joda.time.format.DateTimeFormatter yearFormat;
	private final org.joda.time.format.DateTimeFormatter fullFormat;
	/**
	 * Resolved once from the fragment's activity, so the adapter must be created while getActivity
	 * returns one.
	 */
	private final int colorTeal, colorGreenGray, colorSalmon, colorGreenYellow;
	/**
	 * Scale for the top bar: the largest puff count or puff limit in the current series, or 0
	 * while no data is loaded.
	 */
	private float maxPuffs;
	/**
	 * Scale for the lower bar, built like maxPuffs from the current filter's metric; it stays 0
	 * for a filter outside 1 to 7.
	 */
	private float maxOther;


	TrendsAdapter(TrendsFragment fragment)
	{
		this.fragment = fragment;
		dayFormat = org.joda.time.format.DateTimeFormat.forPattern("E");
		monthFormat = org.joda.time.format.DateTimeFormat.forPattern("MMM");
		yearFormat = org.joda.time.format.DateTimeFormat.forPattern("yy");
		fullFormat = org.joda.time.format.DateTimeFormat.shortDate();
		colorTeal = android.support.v4.content.ContextCompat.getColor(fragment.getActivity(), R.color.teal);
		colorGreenGray = android.support.v4.content.ContextCompat.getColor(fragment.getActivity(), R.color.green_grayish);
		colorSalmon = android.support.v4.content.ContextCompat.getColor(fragment.getActivity(), R.color.salmon);
		colorGreenYellow = android.support.v4.content.ContextCompat.getColor(fragment.getActivity(), R.color.green_yellowish);
	}

	void refresh()
	{
		rebuild();
	}

	void rebuild()
	{
		// Reset first so values from the previous period or filter never inflate the new scale.
		maxPuffs = 0f;
		maxOther = 0f;
		if (fragment.trendsData != null) {
			computeMaxima();
		}
		// A full data-set change, since a new period or newly merged records can change the row
		// count.
		notifyDataSetChanged();

		// Posted so the legend is read from rows laid out for the new data; resetting
		// lastCenteredPosition makes updateLegend rewrite the text even if the same position stays
		// under the marker, and isAdded skips the work if the fragment was detached meanwhile.
		fragment.recyclerView.post(new Runnable() {
			@Override
			public void run()
			{
				fragment.lastCenteredPosition = -1;
				if (fragment.isAdded()) {
					fragment.updateLegend();
					fragment.checkLoadMore();
				}
			}
		});
	}

	/**
	 * Scans every record once and counts limits toward the maximum, so a limit never draws past
	 * full height: puffs of 80 and 120 with a limit of 150 give maxPuffs 150, so the 120-puff row
	 * draws at 0.8 and its limit at 1.0.
	 */
	private void computeMaxima()
	{
		for (DailyRecord record : getTrends()) {
			if (record.getPuffs() > maxPuffs) {
				maxPuffs = record.getPuffs();
			}
			if (record.getPuffsLimit() != null && record.getPuffsLimit() > maxPuffs) {
				maxPuffs = record.getPuffsLimit();
			}

			// Only filters 1 and 2 have limits to include; filters 3 to 7 use the recorded value
			// alone.
			switch (fragment.filter) {
				case 2:
					if (record.getRcigs() > maxOther) {
						maxOther = record.getRcigs();
					}
					if (record.getRcigsLimit() != null && record.getRcigsLimit() > maxOther) {
						maxOther = record.getRcigsLimit();
					}
					break;
				case 3:
					if (record.getSteps() > maxOther) {
						maxOther = record.getSteps();
					}
					break;
				case 4:
					if (record.getCalories() > maxOther) {
						maxOther = record.getCalories();
					}
					break;
				case 5:
					if (record.getWeight() > maxOther) {
						maxOther = record.getWeight();
					}
					break;
				case 6:
					if (record.getEcigs() > maxOther) {
						maxOther = record.getEcigs();
					}
					break;
				case 7:
					if (record.getDuration() > maxOther) {
						maxOther = record.getDuration();
					}
					break;
				case 1:
					if (record.getNicotine() > maxOther) {
						maxOther = record.getNicotine();
					}
					if (record.getNicotineLimit() != null && record.getNicotineLimit() > maxOther) {
						maxOther = record.getNicotineLimit();
					}
			}
		}
	}


	void reloadAll()
	{
		// Same recomputation as rebuild, but the row count is unchanged when only the filter
		// changes, so existing rows are rebound in place.
		maxPuffs = 0f;
		maxOther = 0f;
		if (fragment.trendsData != null) {
			computeMaxima();
		}
		notifyItemRangeChanged(0, getItemCount());

		// Unlike rebuild it skips checkLoadMore, since neither list length nor scroll position
		// changed.
		fragment.recyclerView.post(new Runnable() {
			@Override
			public void run()
			{
				fragment.lastCenteredPosition = -1;
				if (fragment.isAdded()) {
					fragment.updateLegend();
				}
			}
		});
	}


	@Override
	public int getItemCount()
	{
		// The extra position is the loading row at the end, so 30 records give 31 positions; with
		// no data the list is empty.
		return fragment.trendsData == null ? 0 : getTrends().size() + 1;
	}


	@Override
	public int getItemViewType(int position)
	{
		// RecyclerView asks only for existing positions, so trendsData is non-null here; the
		// position equal to the series size is the loading row.
		return position < getTrends().size() ? 0 : 1;
	}


	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		RecyclerView.ViewHolder result;
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		if (viewType == 0) {
			View view = inflater.inflate(R.layout.history_trends_item, parent, false);
			result = new TrendViewHolder(view);
		} else {
			View view = inflater.inflate(R.layout.history_trends_loading_item, parent, false);
			result = new LoadingViewHolder(view);
		}
		return result;
	}


	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// The loading row has nothing to bind.
		if (holder instanceof TrendViewHolder) {
			bindTrend((TrendViewHolder) holder, position);
		}
	}

	private void bindTrend(TrendViewHolder holder, int pos)
	{
		DailyRecord trend = getTrend(pos);

		// dates
		bindLabel(holder.dateTop, trend.getLocalDate());
		bindDate(holder.dateBottom, trend.getLocalDate());

		// puffs
		Float limitFrac1 = trend.getPuffsLimit() == null ? null : (maxPuffs > 0 ? trend.getPuffsLimit() / maxPuffs : 0 );
		float valueFrac1 = maxPuffs > 0 ? trend.getPuffs() / maxPuffs : 0;
		holder.barTop.setFractionLimit(limitFrac1);
		holder.barTop.setFractionValue(valueFrac1);

		// other
		Float limitFrac2, valueFrac2;
		// Each filter picks its metric and color. Only rcigs and nicotine carry a limit, and the
		// others pass null. The color is set on every bind because rows are recycled across
		// filters.
		switch (fragment.filter) {
			case 2:
				limitFrac2 = trend.getRcigsLimit() == null ? null : (maxOther > 0 ? trend.getRcigsLimit() / maxOther : 0 );
				valueFrac2 = maxOther > 0 ? trend.getRcigs() / maxOther : 0;
				holder.barBottom.setColorNormal(colorGreenGray);
				break;
			case 3:
				limitFrac2 = null;
				valueFrac2 = maxOther > 0 ? trend.getSteps() / maxOther : 0;
				holder.barBottom.setColorNormal(colorGreenYellow);
				break;
			case 4:
				limitFrac2 = null;
				valueFrac2 = maxOther > 0 ? trend.getCalories() / maxOther : 0;
				holder.barBottom.setColorNormal(colorGreenYellow);
				break;
			case 5:
				limitFrac2 = null;
				valueFrac2 = maxOther > 0 ? trend.getWeight() / maxOther : 0;
				holder.barBottom.setColorNormal(colorGreenYellow);
				break;
			case 6:
				limitFrac2 = null;
				valueFrac2 = maxOther > 0 ? trend.getEcigs() / maxOther : 0;
				holder.barBottom.setColorNormal(colorTeal);
				break;
			case 7:
				limitFrac2 = null;
				valueFrac2 = maxOther > 0 ? trend.getDuration() / maxOther : 0;
				holder.barBottom.setColorNormal(colorTeal);
				break;
			default:
				// Any filter not listed above, 1 included, draws nicotine.
				limitFrac2 = trend.getNicotineLimit() == null ? null : (maxOther > 0 ? trend.getNicotineLimit().floatValue() / maxOther : 0 );
				valueFrac2 = maxOther > 0 ? trend.getNicotine() / maxOther : 0;
				holder.barBottom.setColorNormal(colorSalmon);
		}
		holder.barBottom.setFractionLimit(limitFrac2);
		holder.barBottom.setFractionValue(valueFrac2);
	}

	private void bindLabel(TextView view, org.joda.time.LocalDate date)
	{
		// Hidden for period 1, the short month name for 2, and for 0 or any other value the
		// uppercased first letter of the day-of-week name.
		switch (fragment.period) {
			case 1: // week
				view.setVisibility(View.GONE);
				break;
			case 2: // month
				view.setVisibility(View.VISIBLE);
				view.setText(monthFormat.print(date));
				break;
			case 0: // day
			default:
				view.setVisibility(View.VISIBLE);
				String day = dayFormat.print(date).substring(0, 1).toUpperCase();
				view.setText(day);
				break;
		}
	}

	private void bindDate(TextView view, org.joda.time.LocalDate date)
	{
		switch (fragment.period) {
			case 2: // month
				// In the month view only January rows show a label: the two-digit year.
				if (date.getMonthOfYear() == 1) {
					view.setVisibility(View.VISIBLE);
					view.setText(yearFormat.print(date));
				} else {
					view.setVisibility(View.GONE);
				}
				break;
			case 0: // day
			case 1: // week
			default:
				view.setVisibility(View.VISIBLE);
				// Cuts the locale's short date at the last '/' or, failing that, the last '-', so
				// text such as "ab/cd/ef" becomes "ab/cd"; with neither separator at most six
				// characters are kept.
				String full = fullFormat.print(date);
				int sepPos = full.lastIndexOf('/');
				if (sepPos < 0) {
					sepPos = full.lastIndexOf('-');
				}
				if (sepPos < 0) {
					// no separator
					if (full.length() >= 6) {
						view.setText(full.substring(0, 6));
					} else {
						view.setText(full);
					}
				} else {
					view.setText(full.substring(0, sepPos));
				}
				break;
		}
	}

	final DailyRecord getTrend(int pos)
	{
		return getTrends().get(pos);
	}

	/**
	 * Dereferences trendsData, so it may run only once data is loaded.
	 */
	private List<DailyRecord> getTrends()
	{
		return getSeries().getData();
	}

	/**
	 * Period 1 selects the month summary and 2 the year summary; 0 and any other value select the
	 * week summary. mergePeriod mutates the list this returns.
	 */
	final PeriodSummary getSeries()
	{
		PeriodSummary result;
		switch (fragment.period) {
			case 1:
				result = fragment.trendsData.getMonth();
				break;
			case 2:
				result = fragment.trendsData.getYear();
				break;
			default:
			case 0:
				result = fragment.trendsData.getWeek();
		}
		return result;
	}
}
