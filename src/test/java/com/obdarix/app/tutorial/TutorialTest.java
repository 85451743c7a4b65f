/*
 * Robolectric tests for the screens around sign-up: the e-cigarette tutorial, the take-care page
 * and the tour reached from login. Each test starts a server first and stops it after.
 * openTutorial signs Ana in and sets "knowsCig" to false in the "Obdarix" preferences, which makes
 * the launch open the tutorial. The tests then check the pages, the next started activity, the
 * stored flag and the answer pushed to the server.
 */
package com.obdarix.app.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;

import com.obdarix.app.AppHost;
import com.obdarix.app.R;
import com.obdarix.app.device.AddObdarixSignUpActivity;
import com.obdarix.app.network.ObdarixApi;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Obdarix", 0);

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /** A signed-up user who has not answered the tutorial question yet. */
    private Activity openTutorial() {
        AppHost.signIn("ana@example.com");
        // With "knowsCig" false, the launch must open the tutorial, as the next lines assert.
        prefs.edit().putBoolean("knowsCig", false).apply();
        Activity tutorial = AppHost.launch();
        assertEquals(TutorialSignUpActivity.class, tutorial.getClass());
        return tutorial;
    }

    private static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void noShowsTheFourPagesThenAsksForTheDevice() {
        Activity tutorial = openTutorial();
        ObdarixApi.getService().updateSmokerProfile(true, 10, 7f, "2010-01-01", "2020-01-01", false, true);
        tutorial.findViewById(R.id.profile_no).performClick();
        AppHost.idle();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial_pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertTrue(tutorial.findViewById(R.id.tutorial_indicator) instanceof CirclePageIndicator);
        assertEquals(tutorial.getString(R.string.tutorial_title1), tutorial.getTitle());
        // Three Next clicks move from page 0 to page 3, the last of the four pages.
        for (int page = 1; page < 4; page++) {
            shadowOf(tutorial).clickMenuItem(R.id.action_next);
            AppHost.idle();
        }
        assertEquals(3, pager.getCurrentItem());
        assertEquals(tutorial.getString(R.string.tutorial_title4), tutorial.getTitle());
        assertTrue(AppHost.screenText(tutorial).contains(tutorial.getString(R.string.tutorial_msg4)));
        shadowOf(tutorial).clickMenuItem(R.id.action_got_it);
        assertEquals(AddObdarixSignUpActivity.class.getName(), next(tutorial));
        // "Got it" marks the tutorial as answered locally and opens device sign-up. The server
        // profile must record "No".
        assertTrue(prefs.getBoolean("knowsCig", false));
        AppHost.waitFor(() -> !ObdarixApi.getService().getSmokerProfile().hadECig());
    }

    @Test
    public void yesPushesTheAnswerAndSkipsThePages() {
        Activity tutorial = openTutorial();
        // "Yes" goes straight to device sign-up without showing the pages, and the answer is
        // pushed to the server.
        tutorial.findViewById(R.id.profile_yes).performClick();
        assertEquals(AddObdarixSignUpActivity.class.getName(), next(tutorial));
        AppHost.waitFor(() -> ObdarixApi.getService().getSmokerProfile().hadECig());
    }

    @Test
    public void takeCareShowsTheLastTutorialPage() {
        Activity takeCare = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TakeCareActivity.class));
        assertTrue(AppHost.screenText(takeCare).contains(takeCare.getString(R.string.tutorial_msg4)));
        // The home item finishes the activity.
        shadowOf(takeCare).clickMenuItem(android.R.id.home);
        assertTrue(takeCare.isFinishing());
    }

    /**
     * The tour is opened from login and paged through to the end. Its button must then start an
     * ACTION_VIEW for buyUrl, and the method returns the page count.
     */
    private static int tourPages(Activity login, String buyUrl) {
        login.findViewById(R.id.login_tour).performClick();
        Activity tour = AppHost.follow(login);
        ViewPager pager = (ViewPager) tour.findViewById(R.id.tour_pager);
        int pages = pager.getAdapter().getCount();
        for (int page = 1; page < pages; page++) {
            pager.setCurrentItem(page);
            AppHost.idle();
        }
        tour.findViewById(R.id.tour_button).performClick();
        Intent buy = shadowOf(tour).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + buyUrl, buy.getAction() + " " + buy.getDataString());
        return pages;
    }

    @Test
    public void tourHasFourPagesInTheUsFiveElsewhereAndBuyOpensTheStore() {
        Activity login = AppHost.launch();
        // This first call runs under the default locale, which is expected to be the US one given
        // the US page count and URL.
        assertEquals(4, tourPages(login, login.getString(R.string.tour_buy_android_url_us)));
        Locale.setDefault(Locale.FRANCE);
        try {
            assertEquals(5, tourPages(login, login.getString(R.string.tour_buy_android_url)));
        } finally {
            // The US locale is restored even if the assertion fails, so later tests do not run
            // under France.
            Locale.setDefault(Locale.US);
        }
    }
}
