/*
 * Shows the profiles the user follows, with a sponsor section and a team section, as page 0 of the
 * team pager. A TeamProfileLoader reads and sorts the profiles, and the inherited onLoadResult
 * fills a TeamProfileAdapter. Each row's swipe menu offers poke and remove. These actions queue
 * background jobs on the app's JobManager and show progress. The onEventMainThread handlers then
 * hide progress, clear the row selection and drop the row on success. The floating button opens
 * the team search screen.
 */
package com.obdarix.app.profile;

import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Space;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.path.android.jobqueue.JobManager;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.DisplayUtils;
import com.obdarix.app.ui.MenuHelper;
import com.obdarix.app.util.AppUtils;

import java.util.List;

public class TeamFollowingFragment extends TeamListFragment<TeamProfile> {

    /**
     * Simple class name, usable as a fragment or log tag.
     */
    public static final String TAG = TeamFollowingFragment.class.getSimpleName();


    /**
     * Inflates the layout and wires the floating button to openTeamFind. The list itself is looked
     * up later, in the inherited onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.team_following_fragment, container, false);

        FloatingActionButton pokeButton = (FloatingActionButton) view.findViewById(R.id.team_fab);
        pokeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTeamFind();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //space for FAB so it doesn't always overlap last row in list
        Space margin = new Space(getActivity());
        // The footer is 80dp tall and one pixel wide. With it, the last row can scroll above the
        // floating button instead of staying under it.
        margin.setLayoutParams(new AbsListView.LayoutParams(1, DisplayUtils.dpToPx(getActivity(),80f)));
        getListView().addFooterView(margin);
    }

    /**
     * Handles a FollowingSyncEvent. When the flag is false, it stops the refresh spinner and shows
     * the event's value as a snackbar. When the flag is true, nothing is done here.
     */
    public void onEventMainThread(FollowingSyncEvent event) {
        if (!event.getFlag()) {
            setLoading(false);
            getHostActivity().showSnackbar(event.getValue());
        }
    }

    @Override
    protected String getScreenName() {
        return "TeamFollowingView";
    }

    /**
     * Called with the JobManager once a session is available. getSessionStart is passed to the
     * sync task as given.
     */
    @Override
    protected void onSessionLoaded(JobManager bus) {
        // queue the sync of the followed profiles
        bus.addJobInBackground(new FollowingSyncTask(getSessionStart()));
    }


    @Override
    public Loader<List<TeamProfile>> onCreateLoader(int arg0, Bundle args) {
        // Bundle and id are ignored; the loader reads the current user's profiles itself.
        return new TeamProfileLoader(getActivity());
    }


    // swipe menu
    @Override
    protected void createSwipeMenu(SwipeMenu menu) {
        // Only sponsor and team rows get a menu; the two header rows get none. Item order matters:
        // poke is index 0 and remove is index 1, which is what onMenuItemSelected switches on.
        switch(menu.getViewType()) {
            case TeamProfileAdapter.MENU_ITEM_TEAM:
            case TeamProfileAdapter.MENU_ITEM_SPONSOR:
                menu.addMenuItem(MenuHelper.createActionItem(getActivity(), R.string.g_poke));
                menu.addMenuItem(MenuHelper.createDestructiveItem(getActivity(), R.string.team_action_remove));
                break;
        }
    }

    /**
     * position is the adapter row (headers included), and teammate was already resolved from it by
     * TeamListMenuItemListener.
     */
    @Override
    protected boolean onMenuItemSelected(TeamProfile teammate, int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0: //poke
                // A team row whose profile is not a follower only gets a "can't poke" toast.
                // Sponsor rows are always poked.
                if((!teammate.isFollower()) && (menu.getViewType() != TeamProfileAdapter.MENU_ITEM_SPONSOR)) {
                    String name = teammate.getFirstName();
                    // Falls back to a generic name when the first name is null or empty.
                    if(TextUtils.isEmpty(name)) name = getString(R.string.team_poke_default_name);
                    Toast.makeText(getActivity(), getString(R.string.team_poke_cant, name), Toast.LENGTH_SHORT).show();
                }
                else {
                    poke(teammate);
                }
                break;
            case 1: //remove
                // Team rows go through the inherited removeItem, which queues an UnfollowTeamTask
                // via addSwipeActions. Sponsor rows are removed with a RemoveSponsorTask instead.
                if (menu.getViewType() == TeamProfileAdapter.MENU_ITEM_TEAM)
                    removeItem(position);
                else if (menu.getViewType() == TeamProfileAdapter.MENU_ITEM_SPONSOR) {
                    removeSponsor(teammate, position);
                }
                break;
        }

        // Returning false lets the swipe menu close after the action.
        return false;
    }

    /**
     * Marks the row as selected, queues the removal and shows progress. The outcome arrives as a
     * SponsorChangedEvent. Without a network it only shows the network error.
     */
    private void removeSponsor(Member sponsor, int position) {
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            getAdapter().setSelectedPosition(position);
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new RemoveSponsorTask(sponsor));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }

        // The action is tracked even when no job was queued for lack of network.
        trackAction("action_team_removeSponsor");
    }

    /**
     * Result of a sponsor removal. Progress is hidden before the adapter check, so it is cleared
     * even if the list was never filled.
     */
    public void onEventMainThread(SponsorChangedEvent event) {
        getHostActivity().hideProgress();

        if(getAdapter() != null) {
            getAdapter().setSelectedPosition(-1);

            if(event.isActive()) {
                Member sponsor = event.getSponsor();
                // Only a TeamProfile can be matched against the adapter's items, so any other
                // Member type is left in place.
                if(sponsor instanceof TeamProfile)
                    getAdapter().removeItem((TeamProfile) sponsor);
            }
            else {
                getHostActivity().showSnackbarRes(R.string.error_retry);
            }
        }

    }

    /**
     * Called by the inherited removeItem to queue the unfollow job for a team row.
     */
    @Override
    protected void addSwipeActions(final JobManager tasks, TeamProfile teammate) {
       tasks.addJobInBackground(new UnfollowTeamTask(teammate));
    }

    /**
     * A TeamChangedEvent is handled like a removal result: on success the team is dropped from the
     * list, on failure a retry snackbar is shown.
     */
    public void onEventMainThread(TeamChangedEvent event) {
        onPokeResult(event.isActive(), event.getTeam());
    }

    final void openTeamFind() {
        Intent intent = new Intent(getActivity(), TeamFindActivity.class);
        DisplayUtils.startActivity(getActivity(), intent);
        trackAction("action_team_add");
    }

    /**
     * Called once, on the first non-null load. The flag from the user's profile becomes the
     * adapter's showSponsor, which hides the vitals in every row holder when true.
     */
    @Override
    protected TeammateAdapter createAdapter(List data) {
        ProfileStore session = new ProfileStore(getActivity());

        boolean usOrJp = AppUtils.isUsOrJpProfile(session.getUserProfile(getSessionStart()));
        return new TeamProfileAdapter(getActivity(), data, usOrJp);
    }

    @Override
    public void onLoadResult(Loader<List<TeamProfile>> loader, List<TeamProfile> result) {
        super.onLoadResult(loader, result);
        // The empty view shows only when a list arrived and it has no items; a null result hides
        // it.
        getEmptyView().setVisibility( (result == null) || (result.size() > 0) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onTeamItemClick(int position, long id) {
        int type = getAdapter().getItemViewType(position);
        // Clicks on header rows do nothing.
        if((type == TeamProfileAdapter.MENU_ITEM_TEAM) || (type == TeamProfileAdapter.MENU_ITEM_SPONSOR)) {
            TeamProfile teammate = getAdapter().getTeammate(position);

            // A team row that is not yet accepted shows a waiting toast instead of opening. A
            // sponsor row opens the profile whatever its accepted state.
            if((type == TeamProfileAdapter.MENU_ITEM_TEAM) && (!teammate.isAccepted())) {
                String name = teammate.getFirstName();
                if(TextUtils.isEmpty(name)) name = getString(R.string.team_poke_default_name);
                Toast.makeText(getActivity(), getString(R.string.team_following_waiting, name), Toast.LENGTH_SHORT).show();
            }
            else {
                openProfile(position, teammate.getUserId());
            }
            trackAction("action_team_showProfil");
        }
    }
}
