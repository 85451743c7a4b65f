package com.obdarix.app.home;

import static org.junit.Assert.*;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2400dp")
public class HomeFeedTest {

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    static String post(String token, String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(AppHost.server.getBaseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("X-Token", token);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.getBytes());
        return new String(c.getInputStream().readAllBytes());
    }

    @Test
    public void feedShowsEvents() throws Exception {
        long me = AppHost.signIn("ana@example.com");
        String[] bob = AppHost.server.getStore().addAccount("bob@example.com", "secret1", "Bob", "FR").split(":");
        System.out.println(post(bob[1], "following/add.json", "id=" + me));
        Activity a = AppHost.launch();
        assertTrue(a instanceof DrawerActivity);
        try { AppHost.waitFor(() -> AppHost.screenText(a).contains("Bob")); } finally {
        System.out.println("SCREEN:\n" + AppHost.screenText(a)); }
        System.out.println(AppHost.screenText(a));
    }
}
