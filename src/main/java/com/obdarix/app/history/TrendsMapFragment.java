/*
 * Shows where puffs happened on a map, for a period the user picks: today, seven days or all. A
 * StatsLoader delivers cached PeriodStats. refreshData queues a LocationsLoadTask, and that task's
 * failure comes back here as a bus event. The map and the stats can arrive in either order. Both
 * onLoadFinished and initMap therefore call showStats, which draws only once the map exists. The
 * chosen period survives recreation through the saved state. The camera is moved at most once
 * while this fragment instance lives.
 */
package com.obdarix.app.history;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.LatLng;
import com.obdarix.app.R;
import com.obdarix.app.SessionFragment;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ConnectivityEvent;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.ui.view.HistoryButtonBar;
import com.obdarix.app.ui.view.IndexListener;
import com.obdarix.app.util.Logger;

import java.util.List;

/**
 * Shows the locations of puffs on a Google Map.
 * The user can switch between different time periods being displayed.
 */
public class TrendsMapFragment extends SessionFragment implements
        LoaderManager.LoaderCallbacks<PeriodStats> {

    private static final String TAG = TrendsMapFragment.class.getSimpleName();

    // loaded data and selected period
    PeriodStats stats;
    /**
     * 0 is today, 1 is seven days and 2 is total, matching the button bar order. showStats treats
     * any value other than 1 or 2 as today.
     */
    int selectedIndex;

    // UI elements
    com.google.android.gms.maps.GoogleMap map = null;
    /**
     * Created together with the map in initMap and dropped in onDestroyView. ClusterRenderer reads
     * both fields in its constructor.
     */
    com.google.maps.android.clustering.ClusterManager<LocationPoint> clusterManager;
    private TextView basedOnText;
    View locationOffView, progressBar;

    // control elements
    private View switchView;
    /**
     * Becomes true once the camera has been moved, either to the last known location or in
     * showPeriod. Later redraws, such as switching period, then leave the user's view alone.
     */
    private boolean cameraPositioned = false;
    private Handler handler = new Handler();

    // used when we're running offline and we get restored online
    private boolean refreshPending = false;


    @Override
    protected String getScreenName() {
        return "TrendsMapView";
    }


    public TrendsMapFragment() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "index" key must match the one written in onSaveInstanceState.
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


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        com.crashlytics.android.Crashlytics.log("onCreateView " + getClass().getCanonicalName());

        View view = inflater.inflate(R.layout.history_map_fragment, container, false);
        basedOnText = (TextView) view.findViewById(R.id.map_based_on);
        locationOffView = view.findViewById(R.id.map_location_off);
        switchView = view.findViewById(R.id.map_switch);

        progressBar = view.findViewById(R.id.map_progress_bar);

        FragmentManager fm = getChildFragmentManager();
        com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) fm.findFragmentById(R.id.map_frame);
        // The child fragment manager restores an existing MapFragment on recreation, so a new one
        // is added only when none is found.
        if (mapFragment == null) {
            mapFragment = new com.google.android.gms.maps.MapFragment();
            fm.beginTransaction().replace(R.id.map_frame, mapFragment).commit();
        }

        HistoryButtonBar buttonBar = (HistoryButtonBar) view.findViewById(R.id.map_button_bar);
        buttonBar.setButton1(R.string.g_today);
        buttonBar.setButton2(R.string.g_week);
        buttonBar.setButton3(R.string.map_all);
        // Switching period redraws from the stats already loaded, without a new request. Before
        // any stats arrive, only the index is stored, and it is used when they come.
        buttonBar.setOnItemSelectedListener(new IndexListener() {
            @Override
            public void onIndexChanged(int index) {
                selectedIndex = index;
                if (stats != null) {
                    showStats(stats);
                }
            }
        });

        // Registered here and unregistered in onDestroyView, so the event handlers, which touch
        // views, only run while the view exists.
        de.greenrobot.event.EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        // Clearing these lets initMap rebuild them against the map fragment of the next view.
        map = null;
        clusterManager = null;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reconnects to an existing loader after recreation and delivers its last
        // result. A server refresh is requested only on first creation.
        getLoaderManager().initLoader(0, null, this);

        if (savedInstanceState == null) {
            refreshData();
        }
    }


    /**
     * Requests the server update our data to be up-to-date.
     */
    protected void refreshData() {
        // When online, the request is queued and the progress bar shown. When offline, an error is
        // shown and refreshPending makes the ConnectivityEvent handler retry.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            requestData();
            showProgress(true);
        } else {
            getHostActivity().showNetworkError();
            refreshPending = true;
        }
    }

    /**
     * If we requested a refresh when we were offline, now we can restore
     * it when we get our connection back.
     */
    public void onEventMainThread(ConnectivityEvent event) {
        // This retries only after a refresh refused offline. Clearing the flag keeps later
        // connectivity events from requesting again.
        if (event.getConnected() && refreshPending) {
            requestData();
            refreshPending = false;
        }
    }

    /** Requests the server data. */
    private void requestData() {
        // The job runs in the background through the app's job manager. Its outcome reaches this
        // fragment through events, not a return value.
        ObdarixApp.getInstance().getJobManager().addJobInBackground(new LocationsLoadTask());
    }

    /** Shows the error message and hides the progress bar. */
    public void onEventMainThread(LocationsFailedEvent event) {
        getHostActivity().showSnackbar(event.getMessage());
        showProgress(false);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        final int itemId = item.getItemId();
        switch (itemId) {
            case R.id.action_refresh:
                refreshData();
                handled = true;
                break;
        }
        // Items not handled here fall through to the superclass.
        return handled || super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();

        // initialize the map on the handler so it runs after the current pass
        if (checkPlayServices()) {
            // The commit in onCreateView is carried out later on the main thread. Posting lets
            // that pending transaction run before initMap looks up the MapFragment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    initMap();
                }
            });
            showLocationPrompt();
        }
    }


    // GOOGLE PLAY SERVICES

    /**
     * Check the device to make sure it has the Google Play Services APK.
     */
    private boolean checkPlayServices() {
        boolean available;
        int resultCode = GooglePlayServicesUtil.
                isGooglePlayServicesAvailable(getActivity());
        // On failure, an error dialog is shown with request code 100, and its result arrives in
        // onActivityResult.
        if (resultCode == ConnectionResult.SUCCESS) {
            available = true;
        } else {
            Logger.warning(TAG, "Play services not available");
            GooglePlayServicesUtil.showErrorDialogFragment(resultCode,
                    getActivity(), 100);
            available = false;
        }
        return available;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code passed to showErrorDialogFragment in checkPlayServices.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // user just resolved an error with the SDK
            initMap();
        }
    }


    /**
     * Invites the user to enable GPS.
     */
    private void showLocationPrompt() {
        final SharedPreferences preferences = SessionManager.getUserPreferences(getActivity());
        // The default is true, so the prompt appears only when the user has turned the location
        // feature off.
        if (!preferences.getBoolean("feature_location", true)) {
            locationOffView.setVisibility(View.VISIBLE);
            locationOffView.setAlpha(0);
            locationOffView.animate().alpha(1f);

            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves the choice and starts the tracker, then fades the panel out and hides
                    // it when the fade ends.
                    preferences.edit().putBoolean("feature_location", true).apply();
                    ObdarixApp.getInstance().getLocationTracker().start();

                    locationOffView.animate().alpha(0f).withEndAction(new Runnable() {
                        @Override public void run() {
                            locationOffView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }


    // MAP

    /**
     * Initializes the Google Map, called when we believe we have Google Play
     * Services on the device since this object starts communicating with them.
     */
    final void initMap() {
        // The null check makes repeated calls from onResume and onActivityResult do nothing once
        // the map exists.
        if (map == null) {
            FragmentManager fm = getChildFragmentManager();
            com.google.android.gms.maps.MapFragment mapFragment = (com.google.android.gms.maps.MapFragment) fm.findFragmentById(R.id.map_frame);
            if (mapFragment != null) {
                // getMap can return null while the map is not ready. map then stays null and the
                // next call tries again.
                map = mapFragment.getMap();
                if (map != null) {
                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.setMyLocationEnabled(true);
                    moveToLastLocation();

                    // the cluster must be initialized (and kept in memory) before
                    // attempting to send it map events
                    clusterManager = new com.google.maps.android.clustering.ClusterManager<LocationPoint>(getActivity(), map);
                    clusterManager.setRenderer(new ClusterRenderer(this));
                    // With the cluster manager as camera listener, markers are regrouped when the
                    // zoom changes. Marker clicks also go to it.
                    map.setOnCameraChangeListener(clusterManager);
                    map.setOnMarkerClickListener(clusterManager);

                    // if we already have data, draw it to the map
                    if (stats != null) {
                        // Stats that were loaded before the map existed are drawn now.
                        showStats(stats);
                    }
                }
            }
        }
    }

    /**
     * Centers the map in starting position on the last known location.
     */
    private void moveToLastLocation() {
        Location location = ObdarixApp.getInstance().getLocationTracker().getLastLocation();
        if (location != null) {
            cameraPositioned = true;
            // Zoom 11 centres on the last fix. Because cameraPositioned is set, showPeriod will
            // not move the camera to the peak location.
            com.google.android.gms.maps.CameraUpdate center = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), 11f);
            map.moveCamera(center);
        }
    }


    // LOADER

    @Override
    public Loader<PeriodStats> onCreateLoader(int id, Bundle args) {
        return new StatsLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<PeriodStats> loader) {}


    @Override
    public void onLoadFinished(Loader<PeriodStats> loader, PeriodStats stats) {
        // A null result is ignored: the previous stats stay, and the progress bar is not hidden
        // here.
        if (stats != null) {
            showProgress(false);
            this.stats = stats;
            showStats(this.stats);
        }
    }


    private void showProgress(boolean b) {
        if (b) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.animate().alpha(1f);
        } else {
            // The bar is faded only when visible, and set to GONE once the fade ends.
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.animate().alpha(0f).withEndAction(new Runnable() {
                    @Override public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    // DRAWING THE MAP

    /** Renders the provided location stats on the map. */
    private void showStats(PeriodStats stats) {
        if (stats != null) {
            if (selectedIndex == 2) {
                showPeriod(stats.getTotal());
            } else if (selectedIndex == 1) {
                showPeriod(stats.getSevenDays());
            } else {
                showPeriod(stats.getToday());
            }
        }
    }

    private void showPeriod(LocationBreakdown breakdown) {
        // Without a map nothing is drawn. initMap calls showStats again once the map exists.
        if (map != null) {
            float percentage = breakdown.getPercentage();

            if (basedOnText.getVisibility() != View.VISIBLE) {
                basedOnText.setVisibility(View.VISIBLE);
                basedOnText.setAlpha(0);
                basedOnText.animate().alpha(1f);
            }
            // Clearing first keeps markers from the previous period from piling up when the user
            // switches.
            clusterManager.clearItems();

            LatLng peakLocation = null;
            // A percentage of 0 shows the no-data text and adds no points. Otherwise, for example,
            // 7.5 uses the small message and 42 the big one. findPeakLocation adds the points to
            // the cluster manager as a side effect.
            if (percentage == 0) {
                basedOnText.setText(R.string.map_no_data);
            } else {
                final String message = percentage < 10 ? getString(R.string.map_based_small) : getString(R.string.map_based_big);
                basedOnText.setText(String.valueOf(String.format(message, percentage)));
                List<LocationPoint> points = breakdown.getData();
                peakLocation = findPeakLocation(points);
            }
            // Redraws the markers after the item set changed.
            clusterManager.cluster();

            if (!cameraPositioned) {
                cameraPositioned = true;
                com.google.android.gms.maps.CameraUpdate center;
                if (peakLocation != null) {
                    center = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(peakLocation, 11f);
                } else {
                    // With no peak found, the camera goes to a fixed default centre at zoom 8.
                    center = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(48.852968, 2.349902), 8f);
                }
                map.moveCamera(center);
            }
        }
    }


    /**
     * Walks across all the data points, and identifies which one had the largest number of observations.
     * That's the "central" location for this user's puffs for centering the screen.
     */
    private LatLng findPeakLocation(List<LocationPoint> points) {
        // Because largest starts at 0, a point needs a count above 0 to become the peak. On ties
        // the first point wins: with counts 4, 9, 9 the first 9 is chosen. Points with no position
        // are skipped entirely and never reach the map.
        LatLng loc = null;
        int largest = 0;
        for (LocationPoint point : points) {
            if (point.getPosition() != null) {
                if (point.getCount() > largest) {
                    loc = point.getPosition();
                    largest = point.getCount();
                }
                clusterManager.addItem(point);
            }
        }
        return loc;
    }
}
