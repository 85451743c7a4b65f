package com.obdarix.app.history;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentValues;
import android.support.design.widget.NavigationView;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.R;
import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.data.PuffSyncJob;
import com.obdarix.app.network.ObdarixApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    long user;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.startServer();
        user = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** Puffs as the device download stores them, uploaded by the app's PuffSyncJob: {daysAgo, hour, lat, lon} (lat NaN: none). */
    void puffs(double[]... rows) {
        ObdarixApp app = ObdarixApp.getInstance();
        String terminal = app.getDeviceInfoProvider().getTerminalAddress(), androidId = app.getDeviceInfoProvider().getAndroidId();
        ObdarixApi.getService().postDevice(terminal, androidId, "1.0", "Obdarix", "1", "AA:BB", 12, 3700, 10000, true, 0, "30", 250);
        long midnight = new org.joda.time.LocalDate().toDateTimeAtStartOfDay().getMillis() / 1000;
        for (double[] r : rows) {
            ContentValues v = new ContentValues();
            v.put("user_id", user);
            v.put("mac", "AA:BB");
            v.put("timestamp", midnight - (long) r[0] * 86400 + (long) (r[1] * 3600));
            v.put("duration_ms", 2000);
            v.put("nicotine", 12);
            v.put("impedance", 1500);
            if (!Double.isNaN(r[2])) { v.put("latitude", r[2]); v.put("longitude", r[3]); }
            CigsDatabase.getInstance(app).getWritableDatabase().insert("puffs", null, v);
        }
        PuffSyncJob.startSync();
        AppHost.waitFor(() -> new com.obdarix.app.data.PuffDao(app).findUnsynced(user).isEmpty());
    }

    Activity openHistory() {
        Activity a = AppHost.launch();
        ((NavigationView) a.findViewById(R.id.nav_drawer)).getMenu().performIdentifierAction(R.id.drawer_history, 0);
        AppHost.idle();
        return a;
    }

    @Test
    public void explore() {
        puffs(new double[]{0, 9, 48.85, 2.35}, new double[]{0, 10, 48.85, 2.35}, new double[]{1, 9, Double.NaN, 0}, new double[]{8, 12, Double.NaN, 0});
        Activity a = openHistory();
        try { AppHost.waitFor(() -> AppHost.screenText(a).contains("Puffs:")); } finally {
        System.out.println("SCREEN:\n" + AppHost.screenText(a)); }
        android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) a.findViewById(R.id.history_tabs);
        tabs.getTabAt(1).select();
        AppHost.idle();
        try { AppHost.waitFor(() -> ((android.support.v7.widget.RecyclerView) a.findViewById(R.id.week_recycler)).getChildCount() > 0); } finally {
        System.out.println("SCREEN2:\n" + AppHost.screenText(a)); }
        tabs.getTabAt(2).select();
        AppHost.idle();
        try { AppHost.waitFor(() -> new HistoryCache(a).loadLocations() != null); } finally {
        System.out.println("SCREEN3:\n" + AppHost.screenText(a)); }
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        a.getFragmentManager().executePendingTransactions();
        for (android.app.Fragment f : a.getFragmentManager().getFragments()) System.out.println("FRAG " + f);
    }
}
