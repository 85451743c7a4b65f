/*
 * Hosts the app's sections: one navigation item at a time has its fragment, built from a class
 * name, in the content frame, and selectedItem records which one across recreation. A section is
 * chosen by the launching or new intent's drawer-item extra or by a tap in the left drawer, with
 * home as the default; items in the crave group open dialogs instead of switching section. A
 * loader fills the drawer header with the user's name and cigarette count, and event-bus handlers
 * report craving results and show the goals dialog. The right drawer holds the device fragment and
 * opens from the toolbar's device action.
 */
package com.obdarix.app;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.obdarix.app.device.DeviceDrawerFragment;
import com.obdarix.app.goals.ProgramSavedEvent;
import com.obdarix.app.home.CravingDialogFragment;
import com.obdarix.app.home.CravingResult;
import com.obdarix.app.home.NoSponsorDialog;
import com.obdarix.app.login.LoginActivity;
import com.obdarix.app.profile.FriendStore;
import com.obdarix.app.profile.ProfileStore;
import com.obdarix.app.profile.SmokerProfileFetchTask;
import com.obdarix.app.util.AppUtils;

/**
 * The main screen: a navigation drawer on the left selects a section shown in the content frame,
 * the device drawer on the right holds the connected device. The "Drawer.drawerItem" extra picks
 * the section to show.
 */
public class DrawerActivity extends BluetoothGuardActivity implements NavigationView.OnNavigationItemSelectedListener,
        LoaderManager.LoaderCallbacks<ProfileResult> {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    /**
     * Created on a fresh start; after recreation the fragment manager restores it, and it is
     * looked up again by its container id.
     */
    DeviceDrawerFragment deviceDrawer;
    /**
     * Menu id of the section on screen; saved under "drawerItem" so it survives recreation, while
     * the restored fragment itself comes back from the fragment manager.
     */
    private int selectedItem;
    /**
     * Lets handleMissingProfile queue one fetch job per activity instance; it is not saved, so a
     * recreated activity can queue another.
     */
    private boolean profileRequested;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_activity);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(new MenuDrawerListener(this));
        navigationView = (NavigationView) findViewById(R.id.nav_drawer);
        navigationView.setNavigationItemSelectedListener(this);
        // Only on a fresh start: after recreation the fragment manager restores both fragments, so
        // adding them again would duplicate them, and the one-time dialog, OS check and
        // registration job would run again.
        if (savedInstanceState == null) {
            deviceDrawer = new DeviceDrawerFragment();
            getFragmentManager().beginTransaction().replace(R.id.device_drawer, deviceDrawer).commit();
            selectDrawerItem(itemFromIntent(getIntent()));
            new CigDialogLauncher(this).showIfNeeded();
            new TerminalParamsChecker(this, ObdarixApp.getInstance().getDeviceInfoProvider()).checkOsVersion();
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new GcmRegistrationTask());
        } else {
            deviceDrawer = (DeviceDrawerFragment) getFragmentManager().findFragmentById(R.id.device_drawer);
            selectedItem = savedInstanceState.getInt("drawerItem");
        }
        // Loader id 0 reconnects to the existing ProfileLoader after recreation instead of
        // starting a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current; only intents carrying the drawer-item extra switch
        // section, so any other intent keeps the section on screen.
        setIntent(intent);
        if (intent.hasExtra(AppConstants.BUNDLE_DRAWER_ITEM)) {
            selectDrawerItem(itemFromIntent(intent));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("drawerItem", selectedItem);
    }

    /**
     * A missing or unknown extra, including null, falls back to the home section; settings has no
     * string here, so it can only be chosen from the drawer.
     */
    private static int itemFromIntent(Intent intent) {
        String item = intent.getStringExtra(AppConstants.BUNDLE_DRAWER_ITEM);
        if ("Drawer.history".equals(item)) return R.id.drawer_history;
        if ("Drawer.goals".equals(item)) return R.id.drawer_goals;
        if (AppConstants.DRAWER_ITEM_BENEFITS_VIEW.equals(item)) return R.id.drawer_benefits;
        if ("Drawer.profile".equals(item)) return R.id.drawer_profile;
        if ("Drawer.team".equals(item)) return R.id.drawer_team;
        return R.id.drawer_activity;
    }

    /** Shows the section of the given navigation item and closes the drawers. */
    public void selectDrawerItem(int id) {
        String fragment;
        // Any id not listed, such as R.id.drawer_activity, gives the home fragment.
        if (id == R.id.drawer_history) fragment = "com.obdarix.app.history.HistoryFragment";
        else if (id == R.id.drawer_goals) fragment = "com.obdarix.app.goals.GoalsFragment";
        else if (id == R.id.drawer_benefits) fragment = "com.obdarix.app.benefits.BenefitsFragment";
        else if (id == R.id.drawer_profile) fragment = "com.obdarix.app.profile.UserProfileFragment";
        else if (id == R.id.drawer_team) fragment = "com.obdarix.app.profile.TeamFragment";
        else if (id == R.id.drawer_settings) fragment = "com.obdarix.app.preferences.SettingsHomeFragment";
        else fragment = "com.obdarix.app.home.HomeFragment";
        selectedItem = id;
        navigationView.setCheckedItem(id);
        // replace discards the previous section's fragment and nothing is added to the back stack,
        // so back never returns to the previous section.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, Fragment.instantiate(this, fragment)).commit();
        drawerLayout.closeDrawers();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Ordinary items switch section and return true so the drawer checks them; crave-group
        // items return false so the section already checked stays checked.
        if (item.getGroupId() != R.id.drawer_crave_group) {
            selectDrawerItem(id);
            return true;
        }
        // The crave entries: poke the team (sponsors only), tell a craving, restart smoking.
        if (id == R.id.drawer_crave_poke && !new FriendStore(this).hasSponsor(getSessionStart())) {
            new NoSponsorDialog().show(getFragmentManager(), null);
        } else {
            boolean usRes = AppUtils.isUsOrJpProfile(new ProfileStore(this).getUserProfile(getSessionStart()));
            // Dialog type is 1 for poke, 2 for the craving item and 3 for the remaining crave
            // item.
            CravingDialogFragment.newInstance(id == R.id.drawer_crave_poke ? 1 : id == R.id.drawer_crave ? 2 : 3, usRes)
                    .show(getFragmentManager(), null);
        }
        drawerLayout.closeDrawers();
        return false;
    }

    public void onEventMainThread(CravingResult result) {
        hideProgress();
        if (result.isSuccess()) {
            // The result's type indexes nav_crave_done at type - 1, so type 2 picks element 1; the
            // array order must follow the dialog types.
            showSnackbar(getResources().getStringArray(R.array.nav_crave_done)[result.getType() - 1]);
        } else {
            showSnackbarRes(R.string.error_retry);
        }
    }

    /** Makes the section's toolbar, in the section's colour, the action bar with the drawer toggle. */
    public void setupToolbar(Toolbar toolbar, int color) {
        toolbar.setBackgroundColor(color);
        setSupportActionBar(toolbar);
        // A new toggle is built each time a section sets its toolbar, binding the drawer button to
        // that toolbar; syncState makes the icon match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        toggle.syncState();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.drawer_device, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_device) {
            drawerLayout.openDrawer(GravityCompat.END);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes whichever drawer is open first and only leaves the screen when both are
        // closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START) || drawerLayout.isDrawerOpen(GravityCompat.END)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onLogOut() {
        startActivity(new Intent(this, LoginActivity.class));
    }

    /** The user's smoker profile is not stored here yet: fetch it from the server once. */
    public void handleMissingProfile() {
        if (!profileRequested) {
            profileRequested = true;
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new SmokerProfileFetchTask());
        }
    }

    @Override
    public Loader<ProfileResult> onCreateLoader(int id, Bundle args) {
        return new ProfileLoader(this);
    }

    @Override
    public void onLoadFinished(Loader<ProfileResult> loader, ProfileResult result) {
        TextView name = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_name);
        TextView count = (TextView) navigationView.getHeaderView(0).findViewById(R.id.nav_count);
        // A null summary leaves the name empty; otherwise first and last names are joined by one
        // space.
        name.setText(result.summary == null ? "" : result.summary.getFirstName() + " " + result.summary.getLastName());
        // count both picks the plural form and fills the format, so a count of 1 gives the
        // singular text with 1 in it.
        count.setText(getResources().getQuantityString(R.plurals.nav_cigs, result.count, result.count));
    }

    @Override
    public void onLoaderReset(Loader<ProfileResult> loader) {
    }

    /** A quit program was saved (goals): congratulate once the drawer is back. */
    public void onEventMainThread(ProgramSavedEvent event) {
        new GoalsDialog().show(getFragmentManager(), null);
    }
}
