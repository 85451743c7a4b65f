/*
 * Hosts the linked-apps screens in one container and holds the last LinkedAppsData fetched, which
 * fragments read through getApps and getLinkedAppsData. A fetch runs as a background
 * LinkedAppsRequest job whose LinkedAppsResultEvent arrives here on the main thread. Menu item ids
 * index CATEGORIES, and picking one replaces the list with that category's fragment on the back
 * stack.
 */
package com.obdarix.app.preferences;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;

import java.util.List;

/**
 * The apps linked to the account (LinkedAppsListFragment) and, from the menu, the order of the
 * apps giving each kind of data (LinkedAppsCategoryFragment). Keeps the last apps fetched.
 */
public class LinkedAppsActivity extends SessionActivity {
    /**
     * Item i uses CATEGORIES[i] as its key and CATEGORY_TITLES[i] as its label, so both arrays
     * must keep the same length and order.
     */
    private static final String[] CATEGORIES = {"steps", "weight", "calories"};
    private static final int[] CATEGORY_TITLES = {R.string.history_steps, R.string.history_weight,
            R.string.history_calories};

    /**
     * Null until the first successful fetch; a failed fetch keeps whatever was held before.
     */
    private LinkedAppsData data;

    @Override
    protected String getScreenName() {
        return "LinkedAppsView";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Above the fragments, so the apps are stored before they read them
        de.greenrobot.event.EventBus.getDefault().register(this, 1);
        // On recreation the fragment manager restores the fragment shown, so adding another would
        // stack a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new LinkedAppsListFragment()).commit();
        }
    }

    // After the fragments have resumed and subscribed, so that they get the result too
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Fetches only while nothing is held, so coming back to the screen reuses the apps already
        // fetched; refreshApps forces a new fetch.
        if (data == null) {
            refreshApps();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public LinkedAppsData getLinkedAppsData() {
        return data;
    }

    public List<LinkedApp> getApps() {
        // Null while no fetch has succeeded, so callers must handle a missing list.
        return data == null ? null : data.getApps();
    }

    public void refreshApps() {
        showProgress();
        ObdarixApp.getInstance().getJobManager().addJobInBackground(new LinkedAppsRequest());
    }

    public void onEventMainThread(LinkedAppsResultEvent event) {
        // Progress is hidden on either outcome, matching the showProgress in refreshApps.
        hideProgress();
        if (event.isSuccess()) {
            data = event.getData();
        } else {
            showSnackbar(event.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        for (int i = 0; i < CATEGORIES.length; i++) {
            menu.add(Menu.NONE, i, i, CATEGORY_TITLES[i]);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids below CATEGORIES.length are the category items added in onCreateOptionsMenu; any
        // other id, such as home, goes to the superclass.
        if (item.getItemId() < CATEGORIES.length) {
            Bundle args = new Bundle();
            args.putString("category", CATEGORIES[item.getItemId()]);
            Fragment fragment = new LinkedAppsCategoryFragment();
            fragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.container, fragment)
                    .addToBackStack(null).commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts like back, so from a category screen it pops back to the list instead of leaving
        // the activity.
        onBackPressed();
        return true;
    }
}
