package com.obdarix.app.network;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ConnectivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    private void setConnected(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED
                : NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    @Test
    public void offlineSnackbarHidesAndScreensRetryWhenTheNetworkReturns() {
        setConnected(false);
        DrawerActivity drawer = (DrawerActivity) AppHost.launch();
        String offline = app.getString(R.string.error_net_title);
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains(offline));
        ((NavigationView) drawer.findViewById(R.id.nav_drawer)).getMenu().performIdentifierAction(R.id.drawer_settings, 0);
        AppHost.idle();
        String text = AppHost.screenText(drawer);
        assertTrue(text.contains(offline) && !text.contains("latest version"));
        setConnected(true);
        AppHost.waitFor(() -> !AppHost.screenText(drawer).contains(offline));
        AppHost.waitFor(() -> AppHost.screenText(drawer).contains("This is the latest version."));
    }
}
