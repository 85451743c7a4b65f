/*
 * Robolectric tests of the history screen and its three tabs: a trends bar chart, a week table and
 * a map. Each test starts a local test server, signs in one user and opens the history drawer
 * section. Tests that need data call puffs() first, which uploads a fixed set of puffs and waits
 * until none is left unsynced. The assertions then check legend and summary texts, chart item
 * counts, the per-user preferences and the map camera. tearDown stops the server after each test.
 */
package com.obdarix.app.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.obdarix.app.AppHost;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.data.PuffDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Id returned by signIn. puffs() uses it as the owner of every device puff, and the preference
     * file names "id<user>history" and "id<user>" are built from it.
     */
    long user;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh server, which tearDown stops again.
        AppHost.startServer();
        user = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Uploaded puffs: today 4 at 9:00 in Paris and 2 at 18:00 in Lyon; 9 days ago 1 near Paris, 2 without a place. */
    void puffs() {
        // Start of today in local time, in epoch seconds: Joda gives milliseconds, and dividing by
        // 1000 matches the second-based timestamps built below.
        long midnight = new org.joda.time.LocalDate().toDateTimeAtStartOfDay().getMillis() / 1000;
        // Each row is days ago, hour, puff count, latitude and longitude. A NaN latitude gives the
        // two puffs without a place. For example, {9, 13, 2, NaN, 0} is two unplaced puffs nine
        // days ago at 13:00 and 13:01.
        double[][] rows = {{0, 9, 4, 48.853, 2.349}, {0, 18, 2, 45.764, 4.835}, {9, 12, 1, 48.856, 2.352}, {9, 13, 2, Double.NaN, 0}};
        for (double[] r : rows) {
            // r[2] is the count. The i * 60 term puts the puffs one minute apart, so today's two
            // 18:00 puffs end at 18:01, the last time the week row expects.
            for (int i = 0; i < r[2]; i++) {
                // Timestamp is midnight - days * 86400 + hour * 3600 + i * 60. For today's second
                // Lyon puff this is midnight + 64800 + 60, which is 18:01.
                AppHost.devicePuff(user, midnight - (long) r[0] * 86400 + (long) r[1] * 3600 + i * 60, r[3], r[4]);
            }
        }
        AppHost.syncPuffs();
        // syncPuffs only starts the upload. Polling the local store until the user has no unsynced
        // puffs makes sure the server holds all nine before a screen asks for them.
        AppHost.waitFor(() -> new PuffDao(ObdarixApp.getInstance()).findUnsynced(user).isEmpty());
    }

    static Activity openHistory() {
        return AppHost.open(R.id.drawer_history);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void tab(Activity a, int position) {
        ((TabLayout) a.findViewById(R.id.history_tabs)).getTabAt(position).select();
        // Idling lets the pager finish switching to the selected page before the caller inspects
        // it.
        AppHost.idle();
    }

    static void animate() {
        // Advances the main looper by one second of virtual time, so a row's expand or collapse
        // animation reaches its end value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void theTabsSwitchBetweenTrendsWeekAndMap() {
        Activity a = openHistory();
        TabLayout tabs = (TabLayout) a.findViewById(R.id.history_tabs);
        ViewPager pager = (ViewPager) a.findViewById(R.id.history_pager);
        assertEquals("Trends Week Map", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        // The visible hint marks the page the pager currently shows. Trends is page 0 on opening.
        assertTrue(AppHost.page(a, TrendsFragment.class).getUserVisibleHint());
        tab(a, 1);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(AppHost.page(a, TrendsDetailsFragment.class).getUserVisibleHint());
        // Moves the pager directly, to check that the tab selection follows the pager as well as
        // the other way round.
        pager.setCurrentItem(2);
        AppHost.idle();
        assertEquals(2, tabs.getSelectedTabPosition());
        assertTrue(AppHost.page(a, TrendsMapFragment.class).getUserVisibleHint());
    }

    @Test
    public void trendsShowDayWeekAndMonthBarsAndLoadOlderDaysAtTheEnd() {
        puffs();
        Activity a = openHistory();
        TrendsFragment trends = AppHost.page(a, TrendsFragment.class);
        View v = trends.getView();
        // 6 is today's total of 4 Paris puffs plus 2 Lyon puffs. Waiting on this text makes sure
        // the trends data has loaded.
        AppHost.waitFor(() -> text(v, R.id.trends_legend_top).equals("Puffs: 6"));
        assertEquals("Nicotine: 0.7", text(v, R.id.trends_legend_bottom));
        assertEquals("1 Puffs / day 0.1 mg Cigarettes / day", text(v, R.id.history_summary_1a) + " "
                + text(v, R.id.history_summary_1b) + " " + text(v, R.id.history_summary_2a) + " " + text(v, R.id.history_summary_3b));

        RecyclerView chart = (RecyclerView) v.findViewById(R.id.trends_recycler);
        // The chart starts with 8 bars. Scrolling to the last one (index 7) makes it load older
        // days, which brings the count to 15.
        assertEquals(8, chart.getAdapter().getItemCount());
        chart.scrollToPosition(7);
        AppHost.waitFor(() -> chart.getAdapter().getItemCount() == 15);
        // 3 is the total of nine days ago: 1 placed puff plus the 2 without a place. It lies in
        // the batch that was just loaded.
        assertEquals(3, trends.adapter.getTrend(9).getPuffs());

        // history_button2 switches the chart to weeks. The older puffs are nine days back, so they
        // are never in the current week, and the total stays 6.
        v.findViewById(R.id.history_button2).performClick();
        AppHost.idle();
        assertEquals("Puffs / week Puffs: 6", text(v, R.id.history_summary_1b) + " " + text(v, R.id.trends_legend_top));
        v.findViewById(R.id.history_button3).performClick();
        AppHost.idle();
        // The month total counts the three older puffs only when they fall in the current month,
        // which is when today is past the 9th. On the 15th they fall on the 6th, giving 6 + 3 = 9;
        // on the 5th they are in the previous month, giving 6.
        int month = 6 + (LocalDate.now().getDayOfMonth() > 9 ? 3 : 0);
        assertEquals("Puffs / month Puffs: " + month, text(v, R.id.history_summary_1b) + " " + text(v, R.id.trends_legend_top));
    }

    @Test
    public void theChosenBottomChartIsKeptForTheUser() {
        puffs();
        Activity a = openHistory();
        View v = AppHost.page(a, TrendsFragment.class).getView();
        AppHost.waitFor(() -> text(v, R.id.trends_legend_top).equals("Puffs: 6"));
        // Opens the dialog that picks what the bottom legend plots. Position 6 of its list is
        // "Duration".
        v.findViewById(R.id.trends_filter).performClick();
        AppHost.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals("Duration", list.getAdapter().getItem(6));
        list.performItemClick(list.getAdapter().getView(6, null, list), 6, 6);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertEquals("Duration: 30.0", text(v, R.id.trends_legend_bottom));
        // The choice is stored as 7 under "filter". The default of 1 only applies when the key is
        // missing, so this assertion fails if nothing was saved.
        assertEquals(7, a.getSharedPreferences("id" + user + "history", 0).getInt("filter", 1));

        // A new history screen must read the stored choice back, so the bottom legend again shows
        // duration without any tap.
        View again = AppHost.page(openHistory(), TrendsFragment.class).getView();
        AppHost.waitFor(() -> text(again, R.id.trends_legend_bottom).equals("Duration: 30.0"));
    }

    @Test
    public void weekDetailsShowThisAndTheAverageWeekAndRowsExpand() {
        puffs();
        Activity a = openHistory();
        tab(a, 1);
        View v = AppHost.page(a, TrendsDetailsFragment.class).getView();
        RecyclerView rows = (RecyclerView) v.findViewById(R.id.week_recycler);
        AppHost.waitFor(() -> rows.getChildCount() > 0);
        LocalDate today = LocalDate.now();
        // getValue is 1 for Monday through 7 for Sunday, so this week lists one row per day up to
        // today. On a Wednesday that is 3 rows.
        assertEquals(today.getDayOfWeek().getValue(), rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        // Row 0 is today. It shows the first letter of the short day name, 6 puffs, the first puff
        // at 9:00, the last at 18:01 and 0.7 nicotine.
        assertEquals(today.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.getDefault()).substring(0, 1)
                + " 6 9:00 AM 6:01 PM 0.7", text(row, R.id.week_day) + " " + text(row, R.id.week_puffs) + " "
                + text(row, R.id.week_first) + " " + text(row, R.id.week_last) + " " + text(row, R.id.week_nicotine));

        View colours = row.findViewById(R.id.week_colors_frame);
        // A collapsed row keeps its colour frame shifted right by a positive translation. The
        // first click slides it back to 0 and the second restores the same offset.
        float collapsed = colours.getTranslationX();
        assertTrue(collapsed > 0);
        row.performClick();
        animate();
        assertEquals(0f, colours.getTranslationX(), 0f);
        row.performClick();
        animate();
        assertEquals(collapsed, colours.getTranslationX(), 0f);

        // history_button2 shows the average week, which always has seven rows starting with
        // Monday.
        v.findViewById(R.id.history_button2).performClick();
        AppHost.idle();
        assertEquals(7, rows.getAdapter().getItemCount());
        assertEquals("M", text(rows.getChildAt(0), R.id.week_day));
    }

    @Test
    public void theMapShowsTheShareOfPlacedPuffsOfEachPeriod() {
        puffs();
        Activity a = openHistory();
        tab(a, 2);
        TrendsMapFragment map = AppHost.page(a, TrendsMapFragment.class);
        View v = map.getView();
        // All six of today's puffs have a place, hence 100%.
        AppHost.waitFor(() -> text(v, R.id.map_based_on).equals("Based on 100% of your puffs"));
        CameraPosition camera = map.map.getCameraPosition();
        // The camera is centred on the first Paris puff at zoom 11.
        assertEquals("48.853 2.349 11.0", String.format("%.3f %.3f %.1f", camera.target.latitude, camera.target.longitude, camera.zoom));

        v.findViewById(R.id.history_button3).performClick();
        AppHost.idle();
        // 78% matches 7 placed puffs out of 9: today's 6 plus the 1 placed older puff, against the
        // 2 without a place. 7/9 is 77.8%, rounded.
        assertEquals("Based on 78% of your puffs", text(v, R.id.map_based_on));
        // Changing the period returns the very same camera object, so the camera has not been
        // moved.
        assertSame(camera, map.map.getCameraPosition());
    }

    @Test
    public void theLocationSwitchStartsTrackingAndTheCameraFollowsTheDevice() {
        Activity a = AppHost.launch();
        // Location tracking is switched off for this user before the history screen opens.
        a.getSharedPreferences("id" + user, 0).edit().putBoolean("feature_location", false).apply();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(44.84);
        here.setLongitude(-0.58);
        here.setTime(System.currentTimeMillis());
        // The shadow service returns this GPS fix as the last known location. The tracker can only
        // report it once tracking is on.
        shadowOf((LocationManager) a.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        AppHost.select(a, R.id.drawer_history);
        tab(a, 2);
        TrendsMapFragment map = AppHost.page(a, TrendsMapFragment.class);
        View v = map.getView();
        // No puffs were uploaded in this test, so the map has no placed puff to show.
        AppHost.waitFor(() -> text(v, R.id.map_based_on).equals("No puff location for this period."));
        CameraPosition camera = map.map.getCameraPosition();
        // With no puff location and tracking off, the camera sits on a fixed default target at
        // zoom 8.
        assertEquals("48.852968 2.349902 8.0", String.format("%.6f %.6f %.1f", camera.target.latitude, camera.target.longitude, camera.zoom));
        View prompt = v.findViewById(R.id.map_location_off);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        assertNull(ObdarixApp.getInstance().getLocationTracker().getLastLocation());

        // The switch turns tracking on. The off prompt hides, the preference becomes true, and the
        // tracker then picks up the shadowed fix.
        v.findViewById(R.id.map_switch).performClick();
        animate();
        assertEquals(View.GONE, prompt.getVisibility());
        assertTrue(a.getSharedPreferences("id" + user, 0).getBoolean("feature_location", false));
        AppHost.waitFor(() -> ObdarixApp.getInstance().getLocationTracker().getLastLocation() != null);
        assertEquals(44.84, ObdarixApp.getInstance().getLocationTracker().getLastLocation().getLatitude(), 0);

        // A freshly opened map now centres on the device fix at zoom 11 rather than the default
        // target, with the prompt still hidden.
        Activity again = openHistory();
        tab(again, 2);
        TrendsMapFragment next = AppHost.page(again, TrendsMapFragment.class);
        AppHost.waitFor(() -> next.map != null);
        assertEquals("44.840 -0.580 11.0", String.format("%.3f %.3f %.1f", next.map.getCameraPosition().target.latitude,
                next.map.getCameraPosition().target.longitude, next.map.getCameraPosition().zoom));
        assertEquals(View.GONE, next.getView().findViewById(R.id.map_location_off).getVisibility());
    }

    @Test
    public void trendsAskedOfflineLoadWhenTheConnectionReturns() {
        puffs();
        Activity a = AppHost.launch();
        // Going offline before opening history makes the first trends request fail. The network
        // error title shows and the legend stays empty.
        AppHost.setOnline(false);
        AppHost.select(a, R.id.drawer_history);
        assertTrue(AppHost.screenText(a).contains(a.getString(R.string.error_net_title)));
        View v = AppHost.page(a, TrendsFragment.class).getView();
        assertEquals("", text(v, R.id.trends_legend_top));

        // No tap is made after reconnecting: the legend must fill in on its own once the
        // connection returns.
        AppHost.setOnline(true);
        AppHost.waitFor(() -> text(v, R.id.trends_legend_top).equals("Puffs: 6"));
    }
}
