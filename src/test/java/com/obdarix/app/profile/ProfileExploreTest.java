package com.obdarix.app.profile;

import android.app.Activity;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProfileExploreTest {
    @After
    public void tearDown() { AppHost.stopServer(); }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        com.obdarix.app.util.Logger.enabled = true;
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
        DrawerActivity d = (DrawerActivity) AppHost.launch();
        d.selectDrawerItem(R.id.drawer_profile);
        AppHost.idle();
        try { AppHost.waitFor(() -> false); } catch (AssertionError e) { }
        System.out.println("PROFILE:\n" + AppHost.screenText(d));
        d.selectDrawerItem(R.id.drawer_team);
        try { AppHost.waitFor(() -> false); } catch (AssertionError e) { }
        System.out.println("TEAM:\n" + AppHost.screenText(d));
    }
}
