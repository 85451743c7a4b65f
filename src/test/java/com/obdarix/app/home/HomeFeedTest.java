/*
 * Robolectric tests of the home feed: loading from the server, the FeedCache copy, pull to
 * refresh, paging at the end of the list, drawing cached events offline, and a refresh that fails.
 * The adapter counts in the assertions follow one pattern. There is one leading item and two items
 * per event, with event i's card at position 2i + 2. A trailing loading row is present while more
 * can load, and it is gone once the feed has ended or failed. pull() reproduces a drag gesture,
 * together with the animation callback Robolectric leaves out.
 */
package com.obdarix.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    long me;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        me = AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    static RecyclerView feed(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    /** Drags the feed down by 400 px and lets go. */
    static void pull(Activity activity) {
        // The touch events go to the swipe refresh layout that wraps the list, not to the list
        // itself.
        View swipe = activity.findViewById(R.id.event_swipe_refresh);
        int[] list = new int[2];
        feed(activity).getLocationOnScreen(list);
        // The drag starts 20 px below the top of the list.
        float y = list[1] + 20;
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        // The finger moves down in 40 px steps to 400 px, then lifts at 500 ms.
        for (int dy = 40; dy <= 400; dy += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + dy, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, y + 400, 0));
        AppHost.frames(activity, 500);
        // Robolectric steps view animations but never calls View.onAnimationEnd, with which the
        // spinner, once settled, starts the refresh: do what drawing would.
        try {
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            // Only ImageView children receive the call; the spinner is taken to be the swipe
            // layout's ImageView child.
            for (int i = 0; i < ((android.view.ViewGroup) swipe).getChildCount(); i++) {
                if (((android.view.ViewGroup) swipe).getChildAt(i) instanceof android.widget.ImageView) {
                    end.invoke(((android.view.ViewGroup) swipe).getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test error instead of a silently skipped refresh.
            throw new IllegalStateException(e);
        }
    }

    static boolean shows(Activity activity, String text) {
        return AppHost.screenText(activity).contains(text);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void feedComesFromTheServerIsCachedAndRefreshesOnPull() throws Exception {
        String[] bob = AppHost.member("Bob");
        AppHost.post(bob[1], "following/add.json", "id", "" + me);
        Activity activity = AppHost.launch();
        AppHost.waitFor(() -> shows(activity, "Bob  follows Ana"));
        List<Event> cached = new FeedCache(activity).load();
        // After the first load the cache already holds the server event, newest first.
        assertEquals("NewFollower", cached.get(0).getTemplate());

        AppHost.post(bob[1], "poke/user.json", "member_id", "" + me);
        pull(activity);
        AppHost.waitFor(() -> shows(activity, "Bob poked Ana"));
        // The refresh replaces the cache with the server feed, which now has the follow and the
        // poke.
        assertEquals(2, new FeedCache(activity).load().size());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        for (int i = 0; i < 40; i++) {
            // Forty members each follow Ana, giving her 40 NewFollower events.
            AppHost.post(AppHost.member("F" + i)[1], "following/add.json", "id", "" + me);
        }
        Activity activity = AppHost.launch();
        RecyclerView list = feed(activity);
        // The first page holds 35 events: 1 + 70 + 1 loading row = 72 items.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1 + 35 * 2 + 1);
        // flings to the end until a short page, then an empty one, ends the feed: 40 events, no loading row
        AppHost.waitFor(() -> {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            AppHost.frames(activity, 1000);
            // 1 + 80 = 81 items with no trailing row: all 40 events are loaded and the feed has
            // ended.
            return list.getAdapter().getItemCount() == 1 + 40 * 2;
        });
        // F0 followed first, so its card is the oldest and shows up only after the second page.
        assertTrue(shows(activity, "F0  follows Ana"));
    }

    /**
     * Each entry pairs a template name with the JSON fields its data object gets besides title and
     * subtitle.
     */
    private static final String[][] EVENTS = {
            {"NicotineChanged", "\"nicotine\":6"},
            {"ChangeClearo", "\"text_button\":\"Devices\""},
            {"FriendSuggestion", "\"id\":7,\"first_name\":\"Bob\",\"is_follow\":false,\"text_button\":\"Follow\""},
            {"PokeByFriend", "\"id_poker\":7,\"first_name_poker\":\"Bob\",\"id_poked\":1,\"first_name_poked\":\"Ana\",\"poked\":false,\"text_button\":\"Poke\""},
            {"NewSponsor", "\"id_sponsor\":7,\"first_name_sponsor\":\"Bob\",\"id_sponsored\":1,\"poked\":false,\"is_follow\":true,\"text_button\":\"Poke\""},
            {"NewFollower", "\"id_follower\":7,\"first_name_follower\":\"Bob\",\"id_followed\":1,\"is_follow\":false,\"text_button\":\"Follow\""},
            {"TrdUserDailyGraph", "\"id\":7,\"first_name\":\"Bob\",\"date\":\"2015-06-01\",\"money\":12.5,\"health\":40,\"progression\":150,\"date_end_smoke\":\"2015-05-01\""},
            {"UserDailyGraph", "\"date\":\"2015-06-01\",\"nb_puffs\":12,\"nicotine\":1.5,\"graph_data\":[1,2,3]"},
            {"LimitAlarm", "\"type_of_limit\":\"puffs\""},
            {"NewOnObdarix", "\"goal_set\":true,\"text_button\":\"Set a goal\""},
            {"LimitFailed", "\"type_of_limit\":\"nicotine\""},
            {"WithingsWeight", "\"kg\":72.5"},
            {"UserWeeklyGraph", "\"data_graph\":[{\"date\":\"2015-06-01\",\"nb_puffs\":3},{\"date\":\"2015-06-02\",\"nb_puffs\":5}]"},
            {"KickoffLimit", "\"type\":\"puff\""},
            {"LimitOperation", "\"type\":\"puffs\",\"text\":\"#value#\",\"value\":12"},
            {"UserCraving", "\"id\":1"},
            {"TrdUserCraving", "\"id\":7,\"first_name\":\"Bob\",\"poked\":false,\"text_button\":\"Poke\""},
            {"HowManyRcigs", "\"date\":\"2015-06-01\""},
            {"ProgressRcigs", "\"rcigs\":4"},
            {"DayKickoff", "\"id\":1"},
            {"QuitSmoking", "\"id\":1,\"date\":\"2015-05-01\""},
            {"TrdQuitSmoking", "\"id\":7,\"date\":\"2015-05-01\""},
            {"BigDay", "\"id\":1"},
            {"HealthPercent", "\"id\":1,\"health\":40"},
            {"SavingMilestones", "\"id\":1,\"money\":50"},
            {"PackSaved", "\"money\":7.5"},
            {"MultiPackSaved", "\"money\":15"},
            {"RestartSmoking", "\"id\":1,\"share_message\":\"Back\""},
            {"SomethingNew", "\"id\":1"},
    };

    @Test
    @Config(qualifiers = "h2000dp")
    public void offlineEveryCachedTypeIsDrawnByItsCardThenTheConnectionBringsTheServerFeed() throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < EVENTS.length; i++) {
            // Each event gets id 100 + i, the same date, the title "T" plus its template name, and
            // subtitle "s".
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(100 + i).append(",\"date\":\"2015-06-02T10:00:00.000+0000\",\"template\":\"")
                    .append(EVENTS[i][0]).append("\",\"data\":{\"title\":\"T").append(EVENTS[i][0]).append("\",\"subtitle\":\"s\",")
                    .append(EVENTS[i][1]).append("}}");
        }
        // The cache is written through the application context and parsed with the app's own gson
        // before launch, so the app reads exactly these events.
        new FeedCache(RuntimeEnvironment.getApplication()).save(ObdarixApi.gson.<List<Event>>fromJson(json + "]", new TypeToken<List<Event>>() {}.getType()));
        AppHost.post(AppHost.member("Bob")[1], "following/add.json", "id", "" + me);
        // Bob's follow is on the server, but going offline keeps the feed on the cache until the
        // connection returns.
        AppHost.setOnline(false);

        Activity activity = AppHost.launch();
        RecyclerView list = feed(activity);
        AppHost.waitFor(() -> list.getAdapter().getItemCount() >= 1 + 28 * 2);
        assertTrue(shows(activity, activity.getString(R.string.error_net_title)));
        // 28 cards, 2 items each, plus the leading item and a trailing row.
        assertEquals(1 + 28 * 2 + 1, list.getAdapter().getItemCount());
        for (int i = 0; i < 28; i++) {
            // Scrolling first makes sure the view holder at 2i + 2 is bound before it is looked
            // up.
            list.scrollToPosition(2 * i + 2);
            AppHost.idle();
            View card = list.findViewHolderForAdapterPosition(2 * i + 2).itemView;
            assertEquals("T" + EVENTS[i][0], ((TextView) card.findViewById(R.id.event_title)).getText().toString());
        }
        // Any log under the Crashlytics tag that carries a throwable fails the test, naming the
        // throwable.
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("Crashlytics")) {
            assertTrue("bind failed: " + log.throwable, log.throwable == null);
        }

        AppHost.setOnline(true);
        // Back online, the server's single event replaces the cached feed: 1 + 2 items with no
        // trailing row.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1 + 2);
        list.scrollToPosition(0);
        AppHost.waitFor(() -> shows(activity, "Bob  follows Ana"));
        // None of the cached cards is still shown once the server feed has replaced them.
        assertFalse(shows(activity, "TNicotineChanged"));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void aFailedLoadShowsTheErrorAndEndsTheFeed() throws Exception {
        AppHost.post(AppHost.member("Bob")[1], "following/add.json", "id", "" + me);
        Activity activity = AppHost.launch();
        AppHost.waitFor(() -> shows(activity, "Bob  follows Ana"));
        // With the server gone, the pull's request fails.
        AppHost.stopServer();
        pull(activity);
        AppHost.waitFor(() -> shows(activity, activity.getString(R.string.error_no_update)));
        // The failed refresh keeps the old card and drops the trailing row, leaving 1 + 2 items.
        assertEquals(1 + 2, feed(activity).getAdapter().getItemCount());
        assertTrue(shows(activity, "Bob  follows Ana"));
    }
}
