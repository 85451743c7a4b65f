/*
 * Robolectric tests of what taps on home feed cards do: follow and poke buttons, pictures, card
 * taps that open activities or a share chooser, the cigarette counter, and a card read from the
 * offline cache. Each test starts a test server, signs in Ana and creates a second member, Bob.
 * Bob's token is used to post to the server as him so that cards appear in Ana's feed. Results are
 * checked in Bob's own feed, in the intents the activity started, and in the server's and the
 * app's stored cigarette counts.
 */
package com.obdarix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.data.CigaretteStore;
import com.obdarix.app.device.DevicesActivity;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.profile.TeamProfileActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The very tall screen lets the feed lay out many cards at once. card() only searches the children
 * that are currently attached.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CardActionsTest {

    long me;
    /**
     * bob[0] is Bob's member id, parsed as a long for the profile extra. bob[1] is his token,
     * passed to post to act as him.
     */
    String[] bob;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        me = AppHost.signIn("ana@example.com");
        bob = AppHost.member("Bob");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** The feed card whose title starts with the text. */
    static View card(Activity activity, String title) {
        RecyclerView list = HomeFeedTest.feed(activity);
        // Only attached children are scanned. A child without an event_title view is skipped, and
        // null is returned when no title starts with the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.event_title);
            if (text != null && text.getText().toString().startsWith(title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static Activity feedWith(String title) {
        Activity activity = AppHost.launch();
        // Polls until the card is laid out, which needs the feed to have loaded from the server or
        // the cache.
        AppHost.waitFor(() -> card(activity, title) != null);
        return activity;
    }

    static String bobsFeed(String[] bob) {
        // The checked IOException is rethrown unchecked, so callers such as the waitFor lambdas
        // below need no throws clause.
        try {
            // Fetches Bob's first 20 events. The tests search the raw JSON for a template name.
            return AppHost.post(bob[1], "events.json", "nb", "20", "offset", "0");
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void followThenPokeBackFromTheCardsReachTheServerAndDisableTheButtons() throws Exception {
        // Bob follows and pokes Ana on the server, which gives her feed a follow card and a poke
        // card.
        AppHost.post(bob[1], "following/add.json", "id", "" + me);
        AppHost.post(bob[1], "poke/user.json", "member_id", "" + me);
        Activity activity = feedWith("Bob poked Ana");

        View follow = card(activity, "Bob  follows Ana").findViewById(R.id.event_button);
        follow.performClick();
        // The button is disabled right after the click, before any server reply arrives.
        assertFalse(follow.isEnabled());
        // A NewFollower event in Bob's feed shows that Ana's follow back reached the server.
        AppHost.waitFor(() -> bobsFeed(bob).contains("\"NewFollower\""));

        View poke = card(activity, "Bob poked Ana").findViewById(R.id.event_button);
        poke.performClick();
        assertFalse(poke.isEnabled());
        AppHost.waitFor(() -> bobsFeed(bob).contains("\"PokeByFriend\""));
    }

    @Test
    public void picturesOpenProfilesAndGoalCardsOpenTheirDrawerSection() throws Exception {
        AppHost.post(bob[1], "following/add.json", "id", "" + me);
        // As Ana, adds a daily limit of 10 puffs starting today, which produces the "New daily"
        // card this test opens.
        AppHost.post(SessionManager.getToken(), "limits/add.json", "puffs", "10", "begin_time", java.time.LocalDate.now().toString());
        Activity activity = feedWith("New daily");
        View follower = card(activity, "Bob  follows Ana");

        follower.findViewById(R.id.event_pic).performClick();
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries Bob's id under "ProfId". The default of 0 would make the
        // comparison fail if the extra were missing.
        assertEquals(Long.parseLong(bob[0]), profile.getLongExtra("ProfId", 0));

        follower.findViewById(R.id.event_pic2).performClick();
        // The second picture opens the drawer on its profile item instead of a team profile.
        assertEquals("Drawer.profile", shadowOf(activity).getNextStartedActivity().getStringExtra("Drawer.drawerItem"));

        card(activity, "New daily").performClick();
        Intent goals = shadowOf(activity).getNextStartedActivity();
        assertEquals(DrawerActivity.class.getName(), goals.getComponent().getClassName());
        // CLEAR_TOP must be set on the goals intent. Starting it must then land on the goals
        // section.
        assertTrue((goals.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        Activity drawer = AppHost.start(goals);
        assertEquals("GoalsFragment", AppHost.section(drawer));
    }

    @Test
    public void shareSendsTheCardTextThroughAChooser() throws Exception {
        // Posts an 80% limit alarm event, which gives the feed the card whose tap shares text.
        AppHost.post(SessionManager.getToken(), "limits/limit_alarm_event.json", "percent", "80");
        Activity activity = feedWith("You reached 80%");
        card(activity, "You reached 80%").performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT, so the text and type are read
        // from that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(activity.getString(R.string.event_share_limit_alarm), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void cigaretteCounterIsCommittedThreeSecondsAfterTheLastTapAndLeavesTheFeed() {
        // a member since yesterday is asked for yesterday's cigarettes
        AppHost.server.getStore().getAccount("ana@example.com").createdAt = java.time.LocalDate.now().minusDays(1);
        Activity activity = feedWith("How many cigarettes");
        View counter = card(activity, "How many cigarettes");
        counter.findViewById(R.id.nav_cigs_plus).performClick();
        counter.findViewById(R.id.nav_cigs_plus).performClick();
        counter.findViewById(R.id.nav_cigs_plus).performClick();
        // Three increments and one decrement leave 2.
        counter.findViewById(R.id.nav_cigs_minus).performClick();
        assertEquals("2", ((TextView) counter.findViewById(R.id.nav_real_cigs_num)).getText().toString());
        // 2900 ms after the last tap the count is not yet committed, and the card is still in the
        // feed.
        AppHost.frames(activity, 2900);
        assertTrue(card(activity, "How many cigarettes") != null);

        // Another 200 ms passes the three-second mark. The count is then sent to the server for
        // yesterday and also stored locally.
        AppHost.frames(activity, 200);
        java.time.LocalDate yesterday = java.time.LocalDate.now().minusDays(1);
        AppHost.waitFor(() -> Integer.valueOf(2).equals(AppHost.server.getStore().getAccount("ana@example.com").rcigs.get(yesterday)));
        assertEquals(2, new CigaretteStore(activity).getCount(me, new org.joda.time.LocalDate().minusDays(1)));
        // Half a second later the committed card has been removed from the feed.
        AppHost.frames(activity, 500);
        assertNull(card(activity, "How many cigarettes"));
    }

    @Test
    public void changeClearoGrayButtonOpensTheDevices() {
        // Seeds the feed cache with a single ChangeClearo event. Going offline next means the feed
        // can only show this cached card.
        new FeedCache(RuntimeEnvironment.getApplication()).save(ObdarixApi.gson.<java.util.List<Event>>fromJson(
                "[{\"id\":5,\"date\":\"2015-06-02T10:00:00.000+0000\",\"template\":\"ChangeClearo\",\"data\":{\"title\":\"Time to change your clearomizer\","
                        + "\"subtitle\":\"s\",\"text_button\":\"My devices\"}}]", new com.google.gson.reflect.TypeToken<java.util.List<Event>>() {}.getType()));
        AppHost.setOnline(false);
        Activity activity = feedWith("Time to change");
        card(activity, "Time to change").findViewById(R.id.event_button).performClick();
        assertEquals(DevicesActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
