package com.obdarix.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obdarix.app.AppHost;
import com.obdarix.app.device.DeviceResponse;
import com.obdarix.app.home.PuffRecord;
import com.obdarix.app.preferences.NotifSettings;
import com.obdarix.app.profile.SmokerProfile;
import com.obdarix.app.profile.TeamProfile;
import com.obdarix.app.util.DateUtils2;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import retrofit.RetrofitError;

/** The app's own Retrofit service against the server stand-in, one round trip per group. */
@RunWith(RobolectricTestRunner.class)
public class ObdarixServiceTest {

    private ObdarixService service;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        AppHost.signIn("ana@example.com");
        service = ObdarixApi.getService();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void profileSettingsAndGoalsAreKeptPerUser() {
        service.updateSmokerProfile(false, 12, 7.5f, "2010-01-01", "2026-01-01", true, false);
        SmokerProfile profile = service.getSmokerProfile();
        assertFalse(profile.isStillSmoking());
        assertEquals(12, profile.getNumCigs());

        service.editNotifSettings("{\"activity\":false,\"benefits\":true,\"team\":false}");
        NotifSettings notif = service.getNotifSettings();
        assertFalse(notif.isActivityEnabled());
        assertTrue(notif.isBenefitsEnabled());

        service.addLimit(DateUtils2.dateFormat.print(new LocalDate()), 40, null, "+0000", "puffs",
                "[me.numPuffs](CURDATE(),CURDATE(1))<40", 1f);
        assertNotNull(service.getAllGoals().limits);
    }

    @Test
    public void uploadedPuffsReachTheDigestAndTheTrends() {
        service.postDevice("AA:BB", "android-1", "34", "Stick", "1.0", "00:11:22:33:44:55", 12, 0, 0, false, 0, "0", 0);
        List<DeviceResponse> devices = service.getDevices();
        assertEquals("00:11:22:33:44:55", devices.get(0).uniqueId);

        long now = System.currentTimeMillis() / 1000;
        String puffs = "[{\"unique_id\":\"00:11:22:33:44:55\",\"timestamp\":" + now + ",\"duration_ms\":1500},"
                + "{\"unique_id\":\"00:11:22:33:44:55\",\"timestamp\":" + (now - 60) + ",\"duration_ms\":900}]";
        assertEquals(2, service.addPuffs("AA:BB", "android-1", puffs).get("number").getAsInt());
        PuffRecord today = service.getPuffsDigest(DateUtils2.dateFormat.print(new LocalDate()));
        assertEquals(2, today.puffs);
        assertNotNull(service.getTrends(0, 0, 0, DateUtils2.dateFormat.print(new LocalDate())).getWeek());
    }

    @Test
    public void aFollowShowsInTheFollowingList() {
        long other = Long.parseLong(AppHost.member("Bob")[0]);
        service.addFollowing(other);
        List<TeamProfile> following = service.getFollowing();
        assertEquals(1, following.size());
        assertEquals("Bob", following.get(0).getFirstName());
    }

    @Test
    public void anUnknownTokenEndsTheSession() {
        SessionManager.saveLogin(SessionManager.getUserId(), "not-a-token");
        try {
            service.getIdentity();
            fail();
        } catch (RetrofitError e) {
            assertEquals(401, e.getResponse().getStatus());
        }
        assertFalse(SessionManager.isLoggedIn());
    }
}
