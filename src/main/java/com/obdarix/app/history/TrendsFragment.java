/*
 * Shows trend bars per day, week or month in a reversed horizontal list, with a summary strip
 * above and two legends for the row under a fixed marker. Loaded data arrive through the loader
 * callback, go into trendsData, fill the summary and rebuild the adapter, which reads period,
 * filter and trendsData from here directly. Scrolling refreshes the legends and, once the trailing
 * loading row shows, requests older periods in a background job whose result comes back on the
 * event bus and is merged into the current series. The filter persists in per-user preferences,
 * and a refresh attempted offline is retried on the next connectivity event.
 */
package com.obdarix.app.history;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.SessionFragment;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ConnectivityEvent;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.ui.view.HistoryButtonBar;
import com.obdarix.app.ui.view.IndexListener;
import com.obdarix.app.util.Logger;

import org.joda.time.Weeks;
import org.joda.time.Years;

import java.util.List;

public class TrendsFragment extends SessionFragment
		implements LoaderManager.LoaderCallbacks<PeriodSummaries>
{
	private static final String TAG = TrendsFragment.class.getSimpleName();

	/**
	 * Null until the first load; the adapter shows no rows while it is null.
	 */
	PeriodSummaries trendsData;
	/**
	 * Index of the selected period, 0 to 2, choosing the series and summary labels; restored from
	 * the "index" saved-state key.
	 */
	int period;

	RecyclerView recyclerView;
	TrendsAdapter adapter;
	private LinearLayoutManager layoutManager;

	TextView legendTop;
	TextView legendBottom;
	/**
	 * Distance from the list's right edge at which updateLegend probes for the row under the
	 * marker.
	 */
	private int markerInset;

	/**
	 * Set when refresh ran offline; the next connected event sends one request and clears it.
	 */
	private boolean refreshPending = false;

	private TextView puffsValue;
	private TextView puffsLabel;
	private TextView nicotineValue;
	private TextView nicotineLabel;
	private TextView cigsValue;
	private TextView cigsLabel;
	View progressBar;

	private SharedPreferences prefs;
	/**
	 * Values 4 to 7 select calories, weight, ecigs and duration in the adapter and legend; the
	 * value is replaced from preferences in onActivityCreated.
	 */
	int filter = 1; // 1 nicotine, 2 rcigs, 3 steps

	/**
	 * updateLegend rewrites the legends only when this changes, so -1 forces the next call to
	 * rewrite them.
	 */
	int lastCenteredPosition = -1;

	/** Indicates that a loading of older periods is in progress and no equivalent should be started. */
	boolean loadingPeriods = false;


	@Override
	protected String getScreenName()
	{
		return "TrendsLargeView";
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// On a fresh start period keeps its default of 0.
		if (savedInstanceState != null) {
			period = savedInstanceState.getInt("index");
		}
		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("index", period);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState)
	{
		View root = inflater.inflate(R.layout.history_trends_fragment,
				container, false);

		// period selection buttons
		HistoryButtonBar buttonBar = (HistoryButtonBar) root.findViewById(R.id.trends_button_bar);
		buttonBar.setButton1(R.string.g_day);
		buttonBar.setButton2(R.string.g_week);
		buttonBar.setButton3(R.string.g_month);
		buttonBar.setOnItemSelectedListener(new IndexListener() {
			@Override
			public void onIndexChanged(int index)
			{
				// Clearing loadingPeriods keeps a pending load for the old period from blocking
				// loads for the new one, and its late result is dropped by the mode check in the
				// TrendsResultEvent handler. Scrolling to position 0 puts the first record back at
				// the right edge.
				if (period != index) {
					period = index;
					if (trendsData != null) {
						bindSummary(trendsData);
					}
					loadingPeriods = false;
					recyclerView.scrollToPosition(0);
					adapter.rebuild();
				}
			}
		});
		final int min = DisplayUtils.dpToPx(getActivity(), 80.0F);
		buttonBar.setButtonsWidth(min);

		// period summary
		puffsValue = (TextView) root.findViewById(R.id.history_summary_1a);
		puffsLabel = (TextView) root.findViewById(R.id.history_summary_1b);
		nicotineValue = (TextView) root.findViewById(R.id.history_summary_2a);
		nicotineLabel = (TextView) root.findViewById(R.id.history_summary_2b);
		cigsValue = (TextView) root.findViewById(R.id.history_summary_3a);
		cigsLabel = (TextView) root.findViewById(R.id.history_summary_3b);

		// data progress bar
		progressBar = root.findViewById(R.id.trends_progress_bar);

		// plot top line
		final View gridTop = root.findViewById(R.id.trends_grid_top);
		legendTop = (TextView) root.findViewById(R.id.trends_legend_top);
		final View markerTop = root.findViewById(R.id.trends_marker_top);
		// Posted so the grid line has been laid out. The marker moves to the line's top and takes
		// half the line's height, and the legend is centred on that line: a top of 200 px and a
		// legend 40 px high put the legend at 180 px.
		gridTop.post(new Runnable() {
			@Override
			public void run()
			{
				int y = gridTop.getTop();
				markerTop.setTranslationY(y);
				int yl = y - legendTop.getHeight() / 2;
				legendTop.setTranslationY(yl);
				markerTop.getLayoutParams().height = gridTop.getHeight() / 2;
				markerTop.requestLayout();
			}
		});

		// plot bottom line
		final View gridBottom = root.findViewById(R.id.trends_grid_bottom);
		legendBottom = (TextView) root.findViewById(R.id.trends_legend_bottom);
		final View markerBottom = root.findViewById(R.id.trends_marker_bottom);
		// Same placement as the top line, for the lower bar.
		gridBottom.post(new Runnable() {
			@Override
			public void run()
			{
				int y = gridBottom.getTop();
				markerBottom.setTranslationY(y);
				int yl = y - legendBottom.getHeight() / 2;
				legendBottom.setTranslationY(yl);
				markerBottom.getLayoutParams().height = gridBottom.getHeight() / 2;
				markerBottom.requestLayout();
			}
		});

		markerInset = DisplayUtils.dpToPx(getActivity(), 26.0F);

		// recycler
		recyclerView = (RecyclerView) root.findViewById(R.id.trends_recycler);
		recyclerView.setHasFixedSize(true);
		// Horizontal and reversed: position 0 sits at the right edge, and later positions,
		// including the loading row, extend to the left.
		layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, true);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new TrendsAdapter(this);
		recyclerView.setAdapter(adapter);
		// Every scroll step updates the legend and checks whether the loading row is visible;
		// isAdded guards against calls after detachment.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView view, int dx, int dy)
			{
				if (isAdded()) {
					updateLegend();
					checkLoadMore();
				}
			}
		});

		// settings button
		root.findViewById(R.id.trends_filter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The dialog starts on the current filter, and the target lets its OK button call
				// setFilter here.
				TrendsFilterDialog dialog = TrendsFilterDialog.newInstance(filter);
				dialog.setTargetFragment(TrendsFragment.this, 0);
				dialog.show(getFragmentManager(), null);
			}
		});

		// bus
		de.greenrobot.event.EventBus.getDefault().register(this);
		return root;
	}

	@Override
	public void onDestroyView()
	{
		// Pairs with the bus registration in onCreateView, so event handlers that touch views stop
		// once the view is gone.
		super.onDestroyView();

		// bus
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Loader id 0 delivers its data through onLoadFinished. A network refresh is requested
		// only on a fresh start, since on recreation the loader supplies the data again.
		getLoaderManager().initLoader(0, null, this);
		if (savedInstanceState == null) {
			refresh();
		}

		// Preferences are per user, and the filter defaults to 1 when none was saved.
		String prefsName = SessionManager.getUserPrefsName() + "history";
		prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		filter = prefs.getInt("filter", 1);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Posted so the legend and load check run against the laid-out list when the fragment
		// becomes visible.
		recyclerView.post(new Runnable() {
			@Override
			public void run()
			{
				updateLegend();
				checkLoadMore();
			}
		});
	}


	protected void refresh()
	{
		// Offline, the error is shown and refreshPending lets the connectivity handler retry
		// later.
		if (NetworkUtils.isNetworkAvailable(getActivity())) {
			requestTrends();
			setProgressVisible(true);
		} else {
			getHostActivity().showNetworkError();
			refreshPending = true;
		}
	}

	public void onEventMainThread(ConnectivityEvent ev)
	{
		// Retries only a deferred refresh, and clearing the flag means each deferred refresh sends
		// one request.
		if (ev.getConnected() && refreshPending) {
			requestTrends();
			refreshPending = false;
		}
	}

	private void requestTrends()
	{
		ObdarixApp.getInstance().getJobManager().addJobInBackground(new AllTrendsTask());
	}

	public void onEventMainThread(AllTrendsFailedEvent ev)
	{
		// On failure the message is shown and the progress bar is hidden, while the old data
		// stays.
		getHostActivity().showSnackbar(ev.getMessage());
		setProgressVisible(false);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.refresh, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result;
		switch (item.getItemId()) {
			case R.id.action_refresh:
				refresh();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	// === DATA LOADER ===

	@Override
	public Loader<PeriodSummaries> onCreateLoader(int id, Bundle args)
	{
		return new TrendsLoader(getActivity());
	}

	@Override
	public void onLoaderReset(Loader<PeriodSummaries> loader)
	{
	}

	@Override
	public void onLoadFinished(Loader<PeriodSummaries> loader, PeriodSummaries data)
	{
		onDataLoaded(loader, data);
	}

	/**
	 * A null result is ignored, leaving the previous data and the progress bar as they were.
	 * Otherwise the data replace trendsData, the adapter rebuilds its scale and rows, and any
	 * pending older-period load is cleared because the series was replaced.
	 */
	public void onDataLoaded(Loader<PeriodSummaries> loader, PeriodSummaries data)
	{
		if (data != null) {
			setProgressVisible(false);
			trendsData = data;
			bindSummary(trendsData);
			adapter.refresh();
			loadingPeriods = false;
		}
	}

	void bindSummary(PeriodSummaries trendsData)
	{
		PeriodSummary summary;
		switch (period) {
			case 0: // day
				summary = trendsData.getWeek();
				puffsLabel.setText(R.string.trends_puffs_daily);
				nicotineLabel.setText(R.string.trends_nicotine_daily);
				cigsLabel.setText(R.string.trends_cigs_daily);
				break;
			case 1:  // week
				summary = trendsData.getMonth();
				puffsLabel.setText(R.string.trends_puffs_weekly);
				nicotineLabel.setText(R.string.trends_nicotine_weekly);
				cigsLabel.setText(R.string.trends_cigs_weekly);
				break;
			case 2: // month
				summary = trendsData.getYear();
				puffsLabel.setText(R.string.trends_puffs_monthly);
				nicotineLabel.setText(R.string.trends_nicotine_monthly);
				cigsLabel.setText(R.string.trends_cigs_monthly);
				break;
			default:
				// Only periods 0 to 2 have a summary; any other value fails fast.
				throw new AssertionError(String.valueOf(period));
		}

		// Puffs and cigarettes print with no decimals and nicotine with one, so an average of
		// 12.46 shows as "12.5 mg".
		puffsValue.setText(String.format("%.0f", summary.getAveragePuffs()));
		nicotineValue.setText(String.format("%.1f mg", summary.getAverageNicotine()));
		cigsValue.setText(String.format("%.0f", summary.getAverageRcigs()));
	}


	void setProgressVisible(boolean value)
	{
		if (value) {
			progressBar.setVisibility(View.VISIBLE);
			progressBar.animate().alpha(1);
		} else if (progressBar.getVisibility() == View.VISIBLE) {
			progressBar.animate().alpha(0).withEndAction(new Runnable() {
				@Override
				public void run()
				{
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	final void updateLegend()
	{
		// Probes the child under x = width minus markerInset at the top edge: with a 1080 px list
		// and a 78 px inset it looks at x = 1002. If no child is there the legends stay unchanged.
		View centeredView = recyclerView.findChildViewUnder(recyclerView.getWidth() - markerInset, 0.0F);
		if (centeredView != null) {
			int position = recyclerView.getLayoutManager().getPosition(centeredView);
			if (position != lastCenteredPosition) {
				lastCenteredPosition = position;
				DailyRecord trend = adapter.getTrend(position);
				// The limit is appended only when present, giving text like "label: 45/60".
				String fmtPuffs = getString(R.string.g_puffs_up) + ": %d";
				legendTop.setText(String.format(fmtPuffs, trend.getPuffs()));
				if (trend.getPuffsLimit() != null) {
					legendTop.append("/" + trend.getPuffsLimit());
				}

				// The lower legend follows the same filter mapping as the adapter's lower bar.
				// Filters 2 to 4 print whole numbers, while 5 to 7 and nicotine print one decimal,
				// and the nicotine limit is appended as "/2.0".
				switch (filter) {
					case 2:
						String fmt2 = getString(R.string.history_cigs) + ": %d";
						legendBottom.setText(String.format(fmt2, trend.getRcigs()));
						if (trend.getRcigsLimit() != null) {
							legendBottom.append("/" + trend.getRcigsLimit());
						}
						break;
					case 3:
						String fmt3 = getString(R.string.history_steps) + ": %d";
						legendBottom.setText(String.format(fmt3, trend.getSteps()));
						break;
					case 4:
						String fmt4 = getString(R.string.history_calories) + ": %d";
						legendBottom.setText(String.format(fmt4, trend.getCalories()));
						break;
					case 5:
						String fmt5 = getString(R.string.history_weight) + ": %.1f";
						legendBottom.setText(String.format(fmt5, trend.getWeight()));
						break;
					case 6:
						String fmt6 = getString(R.string.g_ecigs) + ": %.1f";
						legendBottom.setText(String.format(fmt6, trend.getEcigs()));
						break;
					case 7:
						String fmt7 = getString(R.string.history_duration) + ": %.1f";
						legendBottom.setText(String.format(fmt7, trend.getDuration()));
						break;
					default:
						String fmt1 = getString(R.string.history_nicotine) + ": %.1f";
						legendBottom.setText(String.format(fmt1, trend.getNicotine()));
						if (trend.getNicotineLimit() != null) {
							legendBottom.append("/" + String.format("%.1f", trend.getNicotineLimit()));
						}
				}
			}
		}
	}

	final void checkLoadMore()
	{
		// The flag blocks duplicate requests while one is in flight.
		if (!loadingPeriods) {
			int last = layoutManager.findLastVisibleItemPosition();
			// Fires only when the last visible position is the trailing loading row: with 30
			// records it fires when position 30 shows. Requiring last > 0 skips a series with no
			// records, where the loading row alone sits at 0, and also the -1 returned when
			// nothing is laid out.
			if (last > 0 && last == adapter.getItemCount() - 1) {
				Logger.info(TAG, "needs more periods");
				loadMorePeriods();
			}
		}
	}

	private void loadMorePeriods()
	{
		// Offline, nothing happens and loadingPeriods stays false, so a later scroll tries again.
		if (getActivity() != null && NetworkUtils.isNetworkAvailable(getActivity())) {
			// Index of the last record, just before the loading row; at least two records are
			// needed to start a load.
			int pos = adapter.getItemCount() - 2;
			if (pos > 0) {
				// Set before the job is queued so scroll events arriving meanwhile do not queue
				// another.
				loadingPeriods = true;
				org.joda.time.LocalDate start = adapter.getTrend(pos).getLocalDate();
				int periods;
				switch (period) {
					// Counts whole months from the last record to today and rounds odd counts
					// down, so 5 becomes 4.
					case 1:
						periods = org.joda.time.Months.monthsBetween(start, new org.joda.time.LocalDate()).getMonths();
						if (periods % 2 != 0) {
							periods -= 1;
						}
						break;
					case 2:
						periods = Years.yearsBetween(start, new org.joda.time.LocalDate()).getYears();
						break;
					default:
						// Counts whole weeks from the day before the last record, so a record 13
						// days back spans 14 days and gives 2.
						periods = Weeks.weeksBetween(start.minusDays(1), new org.joda.time.LocalDate()).getWeeks();
						break;
				}

				Logger.info(TAG, "periods back: " + periods);
				ObdarixApp.getInstance().getJobManager().addJobInBackground(new TrendsTask(period, periods));
			}
		}
	}

	public void onEventMainThread(TrendsResultEvent ev)
	{
		if (ev.isSuccess()) {
			// A success is applied only while a load is pending for the period still shown.
			if (loadingPeriods && ev.getMode() == period) {
				loadingPeriods = false;
				for (DailyRecord record : ev.getTrends().getData()) {
					mergePeriod(record);
				}
				adapter.refresh();
			}
		} else {
			// On failure the list scrolls back to position 0.
			recyclerView.smoothScrollToPosition(0);
		}
	}

	/**
	 * Replaces the record with the same local date in place, or appends it at the end otherwise,
	 * writing into the series list itself so the adapter sees the change on refresh. With existing
	 * dates A and B, incoming B' and C give A, B', C. The list must support set and add.
	 */
	void mergePeriod(DailyRecord record)
	{
		List<DailyRecord> trends = adapter.getSeries().getData();
		for (int i = 0; i < trends.size(); i++) {
			if (record.getLocalDate().equals(trends.get(i).getLocalDate())) {
				trends.set(i, record);
				return;
			}
		}
		trends.add(record);
	}


	void setFilter(int filter)
	{
		// The choice is stored and then saved with apply, which writes asynchronously. reloadAll
		// then rescales and rebinds the rows, and its posted reset of lastCenteredPosition
		// rewrites the legend.
		this.filter = filter;
		prefs.edit().putInt("filter", filter).apply();
		adapter.reloadAll();
	}
}
