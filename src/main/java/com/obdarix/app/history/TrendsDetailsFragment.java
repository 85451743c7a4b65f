/*
 * Shows either this week's history or the average week's as a summary header plus one row per day.
 * Data moves in one direction: loadData queues WeekTask, which stores results in HistoryCache and
 * posts WeekUpdatedEvent. WeekLoader then reads the cache again, and onLoadFinished fills the
 * header and tells WeekAdapter to rebind. WeekAdapter reads the selected index and week fields
 * directly, so both must stay current here, and the event bus registration lasts from onCreateView
 * to onDestroyView.
 */
package com.obdarix.app.history;

import android.app.LoaderManager;
import android.content.Loader;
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
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.ui.DividerDecoration;
import com.obdarix.app.ui.view.HistoryButtonBar;
import com.obdarix.app.ui.view.IndexListener;

public class TrendsDetailsFragment extends SessionFragment implements
        LoaderManager.LoaderCallbacks<WeeksData> {

    // state

    WeekAdapter adapter;
    /**
     * Last data that was loaded. It is null until the loader delivers a non-null cache entry, and
     * WeekAdapter shows no rows while it is null.
     */
    WeeksData week;
    /**
     * 0 selects this week and 1 the average week; showWeek rejects any other value. The index
     * survives recreation through the saved state.
     */
    int selectedIndex;

    @Override
    protected String getScreenName() {
        return "TrendsDetailsView";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedIndex = savedInstanceState.getInt("index");
        }
        setHasOptionsMenu(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("index", selectedIndex);
    }


    // views

    View progressBar;
    RecyclerView recycler;
    private TextView summary1;
    private TextView summary2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_week_fragment, container, false);

        HistoryButtonBar buttonBar = (HistoryButtonBar) view.findViewById(R.id.week_button_bar);
        buttonBar.setButton1(R.string.g_week);
        buttonBar.setButton2(R.string.week_average);
        buttonBar.setOnItemSelectedListener(new IndexListener() {
            @Override
            public void onIndexChanged(int position) {
                // Selecting the tab that is already current is ignored, so an open row is not
                // collapsed without a change.
                if (selectedIndex != position) {
                    selectedIndex = position;
                    if (week != null) {
                        showWeek(week);
                    }
                    // collapse also calls notifyDataSetChanged, so every row is rebound against
                    // the newly selected week.
                    adapter.collapse();
                }
            }
        });
        buttonBar.setButtonsWidth(DisplayUtils.dpToPx(getActivity(), 72 * 2f));

        summary1 = (TextView) view.findViewById(R.id.history_summary_1a);
        summary2 = (TextView) view.findViewById(R.id.history_summary_2a);

        progressBar = view.findViewById(R.id.week_progress_bar);

        recycler = (RecyclerView) view.findViewById(R.id.week_recycler);
        recycler.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(layoutManager);

        recycler.addItemDecoration(new DividerDecoration(getActivity()));

        adapter = new WeekAdapter(TrendsDetailsFragment.this);
        recycler.setAdapter(adapter);

        // Events reach the fragment only while its views exist, which the handlers need because
        // they touch those views.
        de.greenrobot.event.EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reattaches to an existing loader after recreation, so its cached result is
        // delivered again without a new fetch.
        getLoaderManager().initLoader(0, null, this);

        // Only a fresh start fetches from the network; after a configuration change the loader's
        // data is reused.
        if (savedInstanceState == null) {
            loadData();
        }
    }

    /**
     * Set when a refresh was asked for while offline, so the next connectivity event can retry
     * once.
     */
    private boolean pendingRefresh = false;

    protected void loadData() {
        if (NetworkUtils.isNetworkAvailable(getActivity()))
        {
            fetchWeek();
            setProgressVisible(true);
        }
        else {
            getHostActivity().showNetworkError();
            pendingRefresh = true;
        }
    }

    /**
     * Retries the deferred fetch once the connection returns, then clears the flag so later events
     * do nothing.
     */
    public void onEventMainThread(ConnectivityEvent event) {
        if (event.getConnected() && pendingRefresh) {
            fetchWeek();
            pendingRefresh = false;
        }
    }

    private void fetchWeek() {
        ObdarixApp.getInstance().getJobManager().addJobInBackground(new WeekTask());
    }

    public void onEventMainThread(WeekFailedEvent event) {
        // A failed fetch leaves the previously cached week on screen and only hides the spinner.
        getHostActivity().showSnackbar(event.getMessage());
        setProgressVisible(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.action_refresh) {
            loadData();
            handled = true;
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public Loader<WeeksData> onCreateLoader(int i, Bundle bundle) {
        return new WeekLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<WeeksData> weekLoader) {
    }

    @Override
    public void onLoadFinished(Loader<WeeksData> loader, WeeksData trends) {
        onWeekLoaded(loader, trends);
    }

    public void onWeekLoaded(Loader<WeeksData> weekLoader, WeeksData week) {
        // A null result means the cache was empty or unreadable, so the spinner stays up until the
        // fetch finishes or fails.
        if (week != null) {
            setProgressVisible(false);
            this.week = week;
            showWeek(week);
            adapter.notifyWeekChanged();
        }
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate().alpha(1);
        } else if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.animate().alpha(0).withEndAction(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
    }

    private void showWeek(WeeksData trends) {
        final WeekSummary summary;
        switch (selectedIndex) {
            case 0:
                summary = trends.getWeek();
                break;
            case 1:
                summary = trends.getAverageWeek();
                break;
            default:
                throw new AssertionError(String.valueOf(selectedIndex));
        }

        // Example: 12.6 average puffs show as "13", and 0.84 mg nicotine shows as "0.8 mg". The
        // number format follows the default locale.
        summary1.setText(String.format("%.0f", summary.getAveragePuffs()));
        summary2.setText(String.format("%.1f mg", summary.getAverageNicotine()));
    }
}
