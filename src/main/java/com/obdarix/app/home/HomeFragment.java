/*
 * Home screen fragment that shows a summary header and an event feed in a RecyclerView through
 * FeedAdapter. Loader 0 (HomeLoader) supplies the PuffSummary for the header, and loader 1
 * (EventsLoader) supplies cached events. A refresh queues FeedLoadTask(0); its FeedResult events
 * either append events or show an error, and when offline a refresh is marked pending and replayed
 * on the next ConnectivityEvent. Bus events also drive the sync progress bar, the toolbar subtitle
 * and the header pulse. The fragment is registered on the bus only between onStart and onStop.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;

import com.obdarix.app.DrawerActivity;
import com.obdarix.app.EmptyHolder;
import com.obdarix.app.R;
import com.obdarix.app.SessionFragment;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.ble.CodeEvent;
import com.obdarix.app.ble.ServiceStatusEvent;
import com.obdarix.app.ble.StateChangeEvent;
import com.obdarix.app.ble.ValueEvent;
import com.obdarix.app.network.ApiRetryPolicy;
import com.obdarix.app.network.ConnectivityEvent;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.ui.DividerDecoration;
import com.obdarix.app.util.AppUtils;

import java.util.List;

public class HomeFragment extends SessionFragment implements LoaderManager.LoaderCallbacks<PuffSummary> {

    private DrawerActivity drawerActivity;

    FeedAdapter feedAdapter;

    ProgressBar progressBar;

    private ViewPropertyAnimator progressAnimator;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView recyclerView;

    /**
     * syncing records whether the progress bar is currently shown, so a 0 progress only starts the
     * hide animation once.
     */
    private boolean syncing = false;

    /**
     * Set when a refresh was skipped for lack of network, and cleared once it is replayed.
     */
    private boolean refreshPending = false;

    /**
     * Time of the last refresh started by an EmptyHolder event, used to throttle those refreshes
     * to at most one per second.
     */
    private long lastSyncTime = 0;

    @Override
    protected String getScreenName() {
        return "ActivityView";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a DrawerActivity; it is used by most methods and is cleared in
        // onDetach.
        drawerActivity = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerActivity = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_fragment, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        drawerActivity.setupToolbar(toolbar, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.teal));
        progressBar = (ProgressBar) view.findViewById(R.id.home_progress_bar);
        progressAnimator = progressBar.animate();
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.event_swipe_refresh);
        float density = getResources().getDisplayMetrics().density;
        // The swipe spinner offsets scale with density: at density 2 it starts 560 px down and
        // ends at 60 × 2 + 560 = 680 px.
        int progressStartOffset = (int) (280 * density);
        int progressEndOffset = (int) (density * 60 + progressStartOffset);
        swipeRefresh.setProgressViewOffset(true /* scale */, progressStartOffset, progressEndOffset);
        swipeRefresh.setOnRefreshListener(new android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), true));
        // A new adapter is created each time the view is created, and it is bound to this
        // RecyclerView.
        feedAdapter = new FeedAdapter(drawerActivity, recyclerView);
        recyclerView.setAdapter(feedAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader 0 reports to this fragment's own callbacks, whose onLoadFinished feeds the
        // header.
        getLoaderManager().initLoader(0, null, this);
        // The walkthrough is shown only on a fresh creation with a started session, and at most
        // once per user, because the "walk" flag is saved before it is shown.
        if (savedInstanceState == null && getSessionStart() > 0) {
            String prefsName = SessionManager.getUserPrefsName();
            SharedPreferences prefs = getActivity().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            if (!prefs.getBoolean("walk", false)) {
                prefs.edit().putBoolean("walk", true).apply();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.home_walkthrough_container, new WalkthroughFragment())
                        .commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears any sync progress left over from before the fragment was stopped; it has an
        // effect only if syncing is still set.
        updateSyncProgress(0);
        setSubtitle(getText(R.string.g_today));
        // initLoader reuses an existing loader with id 1, so returning to the screen does not
        // create a second EventsLoader.
        getLoaderManager().initLoader(1, null, new LoaderManager.LoaderCallbacks<List<Event>>() {
            @Override
            public Loader<List<Event>> onCreateLoader(int id, Bundle args) {
                return new EventsLoader(getActivity());
            }

            @Override
            public void onLoadFinished(Loader<List<Event>> loader, List<Event> data) {
                // Every event load ends the swipe spinner, including a load that produced no data.
                setRefreshing(false);
                if (data != null) {
                    feedAdapter.replaceEvents(data);
                }
            }

            @Override
            public void onLoaderReset(Loader<List<Event>> loader) {
                // No-op.
            }
        });
        refresh();
        de.greenrobot.event.EventBus.getDefault().register(this);
        // post defers updateClipping to a later main-thread message, after onStart has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                feedAdapter.updateClipping();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        setSubtitle(null);
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Stops the pulse and resets the scale, because once the fragment is unregistered no
        // ValueEvent can arrive to stop it.
        feedAdapter.setPulsing(false);
    }

    private void setSubtitle(CharSequence subtitle) {
        android.support.v7.app.ActionBar actionBar = drawerActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public void onEventMainThread(ValueEvent event) {
        // A value of 1 starts the pulse, values below 48 other than 1 stop it, and 48 or more
        // leave it unchanged.
        if (event.value == 1) {
            feedAdapter.setPulsing(true);
        } else if (event.value < 48) {
            feedAdapter.setPulsing(false);
        }
    }

    @Override
    public Loader<PuffSummary> onCreateLoader(int id, Bundle args) {
        return new HomeLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<PuffSummary> loader, PuffSummary data) {
        // A null summary or one with no profile is handed to the activity instead of being shown.
        if (data == null || data.profile == null) {
            drawerActivity.handleMissingProfile();
        } else {
            feedAdapter.setFeedData(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<PuffSummary> loader) {
        // No-op.
    }

    public void onEventMainThread(ApiRetryPolicy status) {
        // Header visibility is recomputed from the stored user profile on every ApiRetryPolicy
        // event.
        boolean usOrJp = AppUtils.isUsOrJpProfile(new ProfileStore(getActivity()).getUserProfile(getSessionStart()));
        feedAdapter.setHeaderVisible(usOrJp);
    }

    public void onEventMainThread(StateChangeEvent event) {
        updateSyncProgress(0);
    }

    public void onEventMainThread(ServiceStatusEvent event) {
        updateSyncProgress(0);
    }

    public void onEventMainThread(CodeEvent event) {
        updateSyncProgress(event.code);
    }

    /**
     * progress 0 means the sync is done, a negative value means progress is unknown, and a
     * positive value is a percentage; for example, code 45 sets the subtitle to the home_sync text
     * followed by " 45%".
     */
    private void updateSyncProgress(int progress) {
        if (progress == 0) {
            if (syncing) {
                syncing = false;
                setSubtitle(getText(R.string.g_today));
                // Slides the bar up 32 dp and hides it only when the slide ends; the cancel in the
                // other branch stops this end action from running, so a bar that has just
                // reappeared stays visible.
                progressAnimator.translationY(DisplayUtils.dpToPx(getActivity(), -32f))
                        .withEndAction(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);
                            }
                        });
            }
        } else {
            syncing = true;
            progressAnimator.cancel();
            progressBar.setVisibility(View.VISIBLE);
            // Undoes any offset left by an interrupted hide animation.
            progressBar.setTranslationY(0);
            if (progress < 0) {
                setSubtitle(getString(R.string.home_sync_indeterminate));
                progressBar.setIndeterminate(true);
            } else {
                setSubtitle(getString(R.string.home_sync) + " " + progress + "%");
                progressBar.setIndeterminate(false);
                progressBar.setProgress(progress);
            }
        }
    }

    public void onEventMainThread(EmptyHolder holder) {
        // lastSyncTime starts at 0, so the first event always refreshes; events arriving at t and
        // t + 400 ms trigger only one refresh.
        if (System.currentTimeMillis() - lastSyncTime > 1000) {
            refresh();
            lastSyncTime = System.currentTimeMillis();
        }
    }

    protected void refresh() {
        if (NetworkUtils.isNetworkAvailable(drawerActivity)) {
            requestSync();
        } else {
            // No connection, sync once it's back.
            drawerActivity.showNetworkError();
            // The pending flag lets the next ConnectivityEvent replay the refresh, and the spinner
            // and end-of-feed state are settled now instead of waiting.
            refreshPending = true;
            setRefreshing(false);
            feedAdapter.showEndOfFeed();
        }
    }

    public void onEventMainThread(ConnectivityEvent event) {
        // Only a refresh that was skipped is replayed, and the flag is cleared so later
        // connectivity events don't sync again.
        if (event.getConnected() && refreshPending) {
            requestSync();
            refreshPending = false;
        }
    }

    protected void requestSync() {
        // Request id 0 is used here, while FeedAdapter.bindEvent queues the same task with its own
        // request id.
        ObdarixApp.getInstance().getJobManager().addJobInBackground(new FeedLoadTask(0));
    }

    public void onEventMainThread(FeedResult result) {
        if (!result.isSuccess()) {
            setRefreshing(false);
            drawerActivity.showSnackbar(result.getErrorMessage());
            feedAdapter.showEndOfFeed();
        } else if (result.getCount() > 0) {
            feedAdapter.appendEvents(result.getData(), result.getCount());
        }
    }

    protected void setRefreshing(boolean refreshing) {
        swipeRefresh.setRefreshing(refreshing);
    }
}
