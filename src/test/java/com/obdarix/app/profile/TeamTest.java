/*
 * Robolectric tests of the team features: the Following and Followers tabs with their swipe menus,
 * another member's profile screen, and finding team members through contacts, Facebook and Google.
 * Before each test a server is started and Ana signs in. `me` holds her server account, which
 * tests set up or check directly, and `service` is the API client. ProfileTest.as is used to make
 * requests as other members. The helpers select a tab, find a member's row by item id, open that
 * row's swipe menu and click an action, and read the latest toast.
 */
package com.obdarix.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.obdarix.app.AppHost;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.R;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.network.ObdarixService;
import com.obdarix.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TeamTest {

    long ana;
    Store.Account me;
    ObdarixService service;

    @Before
    public void setUp() throws Exception {
        AppHost.startServer();
        ana = AppHost.signIn("ana@example.com");
        me = AppHost.server.getStore().getAccount("ana@example.com");
        service = ObdarixApi.getService();
    }

    @After
    public void tearDown() {
        AppHost.stopServer();
    }

    /**
     * Member arrays hold the user id as text at index 0. The token is at index 1, as
     * ProfileTest.as expects.
     */
    static long id(String[] member) {
        return Long.parseLong(member[0]);
    }

    /**
     * The tab is selected and the pager position is checked. The list is then taken from the pager
     * child at the same index, which assumes that child order matches page order.
     */
    static SwipeMenuListView list(DrawerActivity drawer, int page) {
        ViewPager pager = (ViewPager) drawer.findViewById(R.id.team_pager);
        ((TabLayout) drawer.findViewById(R.id.team_tabs)).getTabAt(page).select();
        AppHost.idle();
        assertEquals(page, pager.getCurrentItem());
        return (SwipeMenuListView) pager.getChildAt(page).findViewById(R.id.team_list);
    }

    /**
     * Rows are matched by adapter item id, not by text. A result of -1 means the member is absent,
     * which the tests use to confirm removals.
     */
    static int row(ListView list, String[] member) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemIdAtPosition(i) == id(member)) return i;
        }
        return -1;
    }

    static void swipe(SwipeMenuListView list, String[] member, String action) {
        // The list may still be filling, so the test waits for the row to appear. The row is
        // looked up again afterwards because its position can change.
        AppHost.waitFor(() -> row(list, member) >= 0);
        list.smoothOpenMenu(row(list, member));
        AppHost.idle();
        AppHost.click(list, action);
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so contains and equals checks keep
        // being retried instead of throwing.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followingPokesSponsorRemovesAndOpens() {
        String[] bob = AppHost.member("Bob"), carl = AppHost.member("Carl");
        service.addFollowing(id(bob));
        service.addFollowing(id(carl));
        service.addSponsor(id(bob));
        DrawerActivity drawer = AppHost.open(R.id.drawer_team);
        SwipeMenuListView list = list(drawer, 0);
        // Bob is both followed and sponsored, and Carl is only followed.
        swipe(list, bob, "Poke");
        AppHost.waitFor(() -> toast().contains("Bob"));
        swipe(list, carl, "Remove");
        AppHost.waitFor(() -> row(list, carl) < 0);
        // Only Bob should remain among Ana's followings.
        assertEquals(1, service.getFollowing().size());
        swipe(list, bob, "Remove");
        // A Remove on the sponsored Bob ends only the sponsorship. Bob stays in the list, at a row
        // above 0, with the plain team view type.
        AppHost.waitFor(() -> me.sponsors.isEmpty() && row(list, bob) > 0
                && list.getAdapter().getItemViewType(row(list, bob)) == TeamProfileAdapter.MENU_ITEM_TEAM);
        list.performItemClick(null, row(list, bob), id(bob));
        Intent profile = shadowOf(drawer).getNextStartedActivity();
        // Clicking a row opens that member's profile, with the member id in the "ProfId" extra.
        assertEquals(id(bob), profile.getLongExtra("ProfId", 0));
        drawer.findViewById(R.id.team_fab).performClick();
        assertEquals(TeamFindActivity.class.getName(), shadowOf(drawer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followersAcceptFollowBackPokeAndRemove() {
        String[] bob = AppHost.member("Bob"), carl = AppHost.member("Carl"), dan = AppHost.member("Dan");
        // Bob and Dan follow Ana while her account is public, and Ana follows Dan back. Ana then
        // becomes private, so Carl's follow is left waiting.
        ProfileTest.as(bob, () -> service.addFollowing(ana));
        ProfileTest.as(dan, () -> service.addFollowing(ana));
        service.addFollowing(id(dan));
        me.privateAccount = true;
        ProfileTest.as(carl, () -> service.addFollowing(ana));
        DrawerActivity drawer = AppHost.open(R.id.drawer_team);
        SwipeMenuListView list = list(drawer, 1);
        AppHost.waitFor(() -> row(list, carl) >= 0);
        list.performItemClick(null, row(list, carl), id(carl));
        AppHost.idle();
        // Clicking Carl's row brings up an "Accept" action, which approves his follow.
        AppHost.click(list, "Accept");
        swipe(list, bob, "Follow back");
        swipe(list, dan, "Poke");
        AppHost.waitFor(() -> toast().contains("Dan"));
        swipe(list, dan, "Remove");
        AppHost.waitFor(() -> row(list, dan) < 0);
        // Following count: Dan plus Bob from "Follow back" makes 2. Removing Dan on this tab drops
        // him only as a follower.
        AppHost.waitFor(() -> service.getFollowing().size() == 2);
        assertEquals(2, service.getFollowers().size());
        // Followers are Bob, Dan and Carl minus Dan, which makes 2. Carl is no longer waiting
        // because he was accepted.
        for (Follower f : service.getFollowers()) assertFalse(f.getFirstName(), f.isWaiting());
    }

    @Test
    public void someonesProfileFollowsInvitesSponsorsAndPokes() {
        String[] bob = AppHost.member("Bob");
        Activity profile = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TeamProfileActivity.class).putExtra("ProfId", id(bob)));
        AppHost.waitFor(() -> AppHost.screenText(profile).contains("Follow"));
        AppHost.click(profile.getWindow().getDecorView(), "Follow");
        // After Follow, the same screen offers "Invite to follow", which shows a toast naming Bob.
        AppHost.waitFor(() -> AppHost.screenText(profile).contains("Invite to follow"));
        AppHost.click(profile.getWindow().getDecorView(), "Invite to follow");
        AppHost.waitFor(() -> toast().contains("Bob"));
        ProfileTest.as(bob, () -> service.addFollowing(ana));
        // The profile is opened again after Bob follows Ana, and this time it offers Sponsor.
        Activity again = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TeamProfileActivity.class).putExtra("ProfId", id(bob)));
        AppHost.waitFor(() -> AppHost.screenText(again).contains("Sponsor"));
        AppHost.click(again.getWindow().getDecorView(), "Sponsor");
        AppHost.waitFor(() -> me.sponsors.contains(id(bob)) && AppHost.screenText(again).contains("Stop sponsoring"));
        shadowOf(again).clickMenuItem(R.id.action_poke);
        AppHost.waitFor(() -> toast().contains("poked"));
        AppHost.click(again.getWindow().getDecorView(), "Stop sponsoring");
        AppHost.waitFor(() -> me.sponsors.isEmpty());
    }

    @Test
    public void followingAPrivateMemberWaitsForAcceptance() {
        String[] dan = AppHost.member("Dan");
        // Making Dan private turns Ana's follow into a pending request.
        AppHost.server.getStore().getAccount("dan@example.com").privateAccount = true;
        Activity profile = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TeamProfileActivity.class).putExtra("ProfId", id(dan)));
        AppHost.waitFor(() -> AppHost.screenText(profile).contains("Follow"));
        AppHost.click(profile.getWindow().getDecorView(), "Follow");
        AppHost.waitFor(() -> toast().equals(profile.getString(R.string.team_find_waiting)));
        DrawerActivity drawer = AppHost.open(R.id.drawer_team);
        SwipeMenuListView list = list(drawer, 0);
        AppHost.waitFor(() -> row(list, dan) >= 0);
        list.performItemClick(null, row(list, dan), id(dan));
        assertEquals("Waiting for Dan to accept.", toast());
        // Tapping a pending member shows the waiting toast and does not open that member's
        // profile.
        assertFalse(String.valueOf(shadowOf(drawer).getNextStartedActivity()).contains("TeamProfile"));
    }

    /** The device's address book: one row per contact with its emails. */
    public static class Contacts extends AppHost.Provider {
        /**
         * Columns are contact id, display name and email, with one email per contact.
         */
        static final String[][] PEOPLE = {{"1", "Carl Doe", "carl@example.com"}, {"2", "Zed Roe", "zed@example.com"},
                {"3", "Yan Poe", "yan@example.com"}, {"4", "Bob Moe", "bob@example.com"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor out = new MatrixCursor(projection);
            for (String[] p : PEOPLE) {
                if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) out.addRow(new Object[]{p[0], p[1]});
                else if (p[0].equals(args[0])) out.addRow(new Object[]{p[2]});
            }
            return out;
        }
    }

    /**
     * Only the RecyclerView's attached children are searched. The add button comes from the first
     * row whose text contains the name, and an AssertionError naming the person is thrown if no
     * row matches.
     */
    static View addButton(Activity find, String name) {
        RecyclerView list = (RecyclerView) find.findViewById(R.id.recycler);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.find(list.getChildAt(i), name) != null) return list.getChildAt(i).findViewById(R.id.team_add);
        }
        throw new AssertionError(name);
    }

    @Test
    public void findTeamFromContactsFollowsAndInvites() {
        String[] carl = AppHost.member("Carl");
        // Bob is already followed, so he must not be listed. Yan's email is already invited, so
        // Yan's add button has no click listener.
        service.addFollowing(id(AppHost.member("Bob")));
        me.invited.add("yan@example.com");
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        Activity find = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TeamFindActivity.class));
        find.findViewById(R.id.team_contacts).performClick();
        AppHost.waitFor(() -> AppHost.screenText(find).contains("Zed Roe"));
        assertFalse(AppHost.screenText(find).contains("Bob"));
        assertFalse(addButton(find, "Yan Poe").hasOnClickListeners());
        addButton(find, "Carl ").performClick();
        AppHost.waitFor(() -> !AppHost.screenText(find).contains("Carl"));
        // Carl is a member, so his add button follows him. He becomes the second following, after
        // Bob.
        assertEquals(id(carl), service.getFollowing().get(1).getUserId());
        addButton(find, "Zed Roe").performClick();
        // Zed is not a member, so his add button records an invitation to his email and shows the
        // invited toast.
        AppHost.waitFor(() -> me.invited.contains("zed@example.com"));
        AppHost.waitFor(() -> toast().equals(find.getString(R.string.team_invited)));
    }

    @Test
    public void findTeamThroughFacebookAndGoogle() {
        AppHost.member("Bob");
        // Bob is linked to the Facebook id "fb2" and Dan to the Google id "g2". Each must be found
        // only through his own service.
        AppHost.server.getStore().getAccount("bob@example.com").services.put("facebook", "fb2");
        AppHost.member("Dan");
        AppHost.server.getStore().getAccount("dan@example.com").services.put("google", "g2");
        AppHost.server.getStore().registerGoogleAccount("g-ana", "g1", "ana@example.com", "Ana", "", "female");
        AppHost.googleAccount("ana@example.com", "g-ana");

        Activity find = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), TeamFindActivity.class));
        find.findViewById(R.id.team_facebook).performClick();
        // A successful Facebook login result is returned with a token and the public_profile and
        // user_friends permissions.
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token")
                        .putStringArrayListExtra("granted_permissions", new ArrayList<>(Arrays.asList("public_profile", "user_friends"))));
        AppHost.waitFor(() -> AppHost.screenText(find).contains("Bob"));
        assertTrue(find.findViewById(R.id.team_facebook_mark).isShown());
        find.findViewById(R.id.team_google).performClick();
        shadowOf(find).receiveResult(shadowOf(find).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "ana@example.com"));
        AppHost.waitFor(() -> AppHost.screenText(find).contains("Dan"));
        assertTrue(find.findViewById(R.id.team_google_mark).isShown());
    }
}
