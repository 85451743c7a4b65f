/*
 * Drives the drawer screen under Robolectric against the host server, with a user signed in before
 * each test and the server stopped after it. The first test checks that each navigation item shows
 * its section and stays checked. The second checks that a drawer-item extra picks the section at
 * start, and again when a new intent reaches the running screen. The third checks that the
 * toolbar's device action opens the end-side drawer.
 */
package com.obdarix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        // StartTest shows that a launch without this sign-in opens the sign-in screen, not the
        // drawer.
        AppHost.signIn("ana@example.com");
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    @Test
    public void navDrawerSelectsEachSection() {
        DrawerActivity activity = (DrawerActivity) AppHost.launch();
        assertEquals("HomeFragment", AppHost.section(activity));
        NavigationView nav = (NavigationView) activity.findViewById(R.id.nav_drawer);
        // The two arrays pair by index: item i must show section i. The activity item comes last
        // and leads back to HomeFragment, the section shown at launch.
        int[] items = {R.id.drawer_history, R.id.drawer_goals, R.id.drawer_benefits, R.id.drawer_profile,
                R.id.drawer_team, R.id.drawer_settings, R.id.drawer_activity};
        String[] sections = {"HistoryFragment", "GoalsFragment", "BenefitsFragment", "UserProfileFragment",
                "TeamFragment", "SettingsHomeFragment", "HomeFragment"};
        for (int i = 0; i < items.length; i++) {
            AppHost.select(activity, items[i]);
            assertEquals(sections[i], AppHost.section(activity));
            // The tapped item must also be the checked one, so the menu's check mark follows the
            // selection.
            assertTrue(nav.getMenu().findItem(items[i]).isChecked());
        }
    }

    @Test
    public void drawerItemExtraSelectsSection() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class)
                .putExtra(AppConstants.BUNDLE_DRAWER_ITEM, "Drawer.goals");
        DrawerActivity activity = (DrawerActivity) AppHost.start(intent);
        assertEquals("GoalsFragment", AppHost.section(activity));
        // cards and notifications reach the open drawer with CLEAR_TOP: a new intent
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity,
                new Intent(intent).putExtra(AppConstants.BUNDLE_DRAWER_ITEM, AppConstants.DRAWER_ITEM_BENEFITS_VIEW));
        // Idling lets the section change asked for by the new intent finish before the section is
        // read.
        AppHost.idle();
        assertEquals("BenefitsFragment", AppHost.section(activity));
        // A new intent without the drawer-item extra keeps the current section rather than going
        // back to home.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(activity, new Intent(RuntimeEnvironment.getApplication(), DrawerActivity.class));
        AppHost.idle();
        assertEquals("BenefitsFragment", AppHost.section(activity));
    }

    @Test
    public void deviceDrawerOpensFromToolbar() {
        DrawerActivity activity = (DrawerActivity) AppHost.launch();
        shadowOf(activity).clickMenuItem(R.id.action_device);
        // A second of frames gives the drawer's opening animation time to finish before its state
        // is read.
        AppHost.frames(activity, 1000);
        assertTrue(((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
    }
}
