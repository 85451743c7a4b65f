/*
 * Shows the user's followers in a swipe-menu list and turns menu choices into background jobs.
 * Rows come from FollowerLoader, and a FollowersSyncTask is queued once the session loads. The
 * adapter gives each row a view type. That type decides which two items createSwipeMenu adds and
 * how onMenuItemSelected maps an item index to an action. The network actions check connectivity
 * first and then show progress. The progress stays until one of the result events handled below
 * arrives.
 */
package com.obdarix.app.profile;

import android.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.MenuHelper;

import java.util.List;

public class FollowersFragment extends TeamListFragment<Follower> {

    public static final String logTag = TeamFollowingFragment.class.getSimpleName();

    @Override
    protected String getScreenName() {
        return "TeamFollowersView";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.team_followers_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * A false flag ends the loading state and shows the event's value in a snackbar. A true flag
     * is ignored here.
     */
    public void onEventMainThread(FollowersSyncEvent event) {
        if (!event.getFlag()) {
            setLoading(false);
            getHostActivity().showSnackbar(event.getValue());
        }
    }

    @Override
    protected void onSessionLoaded(com.path.android.jobqueue.JobManager jobManager) {
        jobManager.addJobInBackground(new FollowersSyncTask(getSessionStart()));
    }

    @Override
    public Loader<List<Follower>> onCreateLoader(int id, Bundle args) {
        // Each loader builds its own FriendStore from the activity context.
        return new FollowerLoader(getActivity());
    }

    @Override
    protected void createSwipeMenu(SwipeMenu menu) {
        // view types: 0 followed back, 1 not followed back, 2 waiting for acceptance
        switch (menu.getViewType()) {
            case 0:
                // The add order sets the index onMenuItemSelected receives: the action item is 0
                // and the destructive item is 1.
                menu.addMenuItem(MenuHelper.createActionItem(getActivity(), R.string.g_poke));
                menu.addMenuItem(MenuHelper.createDestructiveItem(getActivity(), R.string.team_action_remove));
                break;
            case 1:
                menu.addMenuItem(MenuHelper.createActionItem(getActivity(), R.string.team_action_follow_back));
                menu.addMenuItem(MenuHelper.createDestructiveItem(getActivity(), R.string.team_action_remove));
                break;
            case 2:
                menu.addMenuItem(MenuHelper.createActionItem(getActivity(), R.string.team_action_accept));
                menu.addMenuItem(MenuHelper.createDestructiveItem(getActivity(), R.string.team_action_reject));
                break;
        }
    }

    @Override
    protected boolean onMenuItemSelected(Follower follower, int position, SwipeMenu menu, int index) {
        // The indices follow the add order in createSwipeMenu. Any other view type or index does
        // nothing.
        switch(menu.getViewType()) {
            case 0:
                if (index == 0) {
                    poke(follower);
                } else if (index == 1) {
                    removeItem(position);
                }
                break;
            case 1:
                if (index == 0) {
                    // For type 1 the follow-back item goes through pokeFriend, which queues an
                    // AddFollowingRequest for the follower's user id.
                    pokeFriend(follower);
                } else if (index == 1) {
                    removeItem(position);
                }
                break;
            case 2:
                if (index == 0) {
                    // Accept and reject both go through setFriendFollowing and differ only in the
                    // flag.
                    setFriendFollowing(follower, true);
                } else if (index == 1) {
                    setFriendFollowing(follower, false);
                }
                break;
        }
        return false;
    }

    /**
     * When offline, nothing is queued and no progress appears; the network error is shown instead.
     */
    private void pokeFriend(Member friend) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Uses the app-wide JobManager from ObdarixApp, not the one passed to onSessionLoaded.
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new AddFollowingRequest(friend.getUserId()));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
    }

    public void onEventMainThread(FollowingResultEvent event) {
        // Progress is hidden on every outcome; only a failure adds the no-update snackbar.
        getHostActivity().hideProgress();
        if (!event.isSuccess()) {
            getHostActivity().showSnackbarRes(R.string.error_no_update);
        }
    }

    /**
     * Reached from the follower's menu, to follow or unfollow back. When offline, nothing is queued.
     */
    private void setFriendFollowing(Member follower, boolean isFollow) {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new FollowRequest2(follower.getUserId(), isFollow));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
    }

    public void onEventMainThread(SyncResultEvent event) {
        // Handled the same way as FollowingResultEvent: progress always ends, and failure shows
        // the no-update snackbar.
        getHostActivity().hideProgress();
        if (!event.isSuccess()) {
            getHostActivity().showSnackbarRes(R.string.error_no_update);
        }
    }

    @Override
    protected void addSwipeActions(com.path.android.jobqueue.JobManager jobManager, Follower follower) {
        // The swipe removal queues an UnfollowFollowerTask that carries the whole Follower, not
        // just its id.
        jobManager.addJobInBackground(new UnfollowFollowerTask(follower));
    }

    /**
     * Ends a removal: clears the pending row and drops the follower when the event is active.
     */
    public void onEventMainThread(FollowerChangedEvent event) {
        onPokeResult(event.isActive(), event.getFollower());
    }

    @Override
    protected TeammateAdapter<Follower> createAdapter(List<Follower> followers) {
        // The empty view is attached each time an adapter is made, so an empty follower list shows
        // it.
        getListView().setEmptyView(getEmptyView());
        return new FollowerListAdapter(this, getActivity(), followers);
    }

    /**
     * Only type 0 rows (followed back, not waiting) open a profile. Other rows go to the list
     * view's smoothOpenMenu(position), the same call the adapter's buttons make.
     */
    @Override
    protected void onTeamItemClick(int position, long teammateId) {
        if (getAdapter().getItemViewType(position) == 0) {
            // The profile is opened with the adapter's teammate user id, not with the teammateId
            // argument.
            openProfile(position, getAdapter().getTeammate(position).getUserId());
        } else {
            getListView().smoothOpenMenu(position);
        }
    }

}
