/*
 * Checks the drawer's offline snackbar and that screens reload once the network is back. While
 * offline, the snackbar text appears and the settings screen shows no version status. Turning the
 * network on hides the text, and settings fetches the version again without user action.
 */
package com.obdarix.app.network;

import static org.junit.Assert.assertTrue;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void offlineSnackbarHidesAndScreensRetryWhenTheNetworkReturns() {
        AppHost.setOnline(false);
        DrawerActivity drawer = (DrawerActivity) AppHost.launch();
        String offline = drawer.getString(R.string.error_net_title);
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains(offline));
        AppHost.select(drawer, R.id.drawer_settings);
        String text = AppHost.screenText(drawer);
        // The version check cannot answer while offline, so the settings screen shows no version
        // line.
        assertTrue(text.contains(offline) && !text.contains("latest version"));
        AppHost.setOnline(true);
        AppHost.waitFor(() -> !AppHost.screenText(drawer).contains(offline));
        // The reload happens without user action once connectivity returns.
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains("This is the latest version."));
    }
}
