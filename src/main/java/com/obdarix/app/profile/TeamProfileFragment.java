/*
 * Team profile screen whose header has a single action button that reflects the session user's
 * relation to the team: follow, sponsor, unsponsor or invite to follow. Each action checks the
 * network, queues a background job and shows progress. The matching result event arrives through
 * EventBus on the main thread and hides the progress. Successful follow and sponsor changes then
 * restart loader 0 so TeamProfileLoader2 reloads the profile. The loaded profile is kept in
 * teamProfile, which bindProfile, the poke menu and the actions all read.
 */
package com.obdarix.app.profile;

import android.app.Activity;
import android.content.Loader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;

public class TeamProfileFragment extends BaseProfileFragment {

    /**
     * Null until the first load. The header button is invisible and the poke item absent until it
     * is set, so the actions can read it.
     */
    private TeamProfile teamProfile;

    @Override
    protected String getScreenName() {
        return "TeamDetailsView";
    }

    /**
     * Both loader callbacks funnel into the typed onProfileLoaded below by casting, so the loader
     * must deliver a TeamProfile.
     */
    @Override
    public void onProfileLoaded(Loader loader, ProfileData2 profileData2) {
        onProfileLoaded(loader, (TeamProfile) profileData2);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onProfileLoaded(loader, (TeamProfile) data);
    }

    public static TeamProfileFragment newInstance(long teamId) {
        Bundle args = new Bundle();
        // The team id is stored in the fragment arguments under "id"; arguments are kept across
        // fragment recreation.
        args.putLong("id", teamId);

        TeamProfileFragment fragment = new TeamProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The layout's toolbar becomes the activity's action bar, so the up arrow and the poke
        // item appear on it.
        getHostActivity().setSupportActionBar(toolbar);
        ActionBar actionBar = getHostActivity().getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The poke item appears only once a profile has loaded and that profile says the team can
        // be poked.
        if (teamProfile != null && teamProfile.isPokable()) {
            inflater.inflate(R.menu.poke, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        int id = item.getItemId();
        // Only the poke item is handled here; every other item goes to the base class.
        if (id == R.id.action_poke) {
            pokeTeam();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public Loader<TeamProfile> onCreateLoader(int id, Bundle args) {
        // The loader id and args are ignored; every load targets this fragment's profile id.
        return new TeamProfileLoader2(getActivity(), getProfileId());
    }

    /**
     * A null result keeps the previous teamProfile. A non-null one replaces it and rebuilds the
     * menu, so the poke item follows isPokable().
     */
    public void onProfileLoaded(Loader<TeamProfile> loader, TeamProfile profile) {
        super.onProfileLoaded(loader, profile);
        if (profile != null) {
            teamProfile = profile;
            getHostActivity().supportInvalidateOptionsMenu();
        }
    }

    @Override
    protected void bindProfile(ProfileHeaderHolder header) {
        // Team blue is the default; only the sponsor state switches to sponsor blue.
        int headerColor = R.color.blue_team;

        if (teamProfile == null) {
            // INVISIBLE rather than GONE keeps the button's space, so the header does not shift
            // when the profile arrives.
            header.editButton.setVisibility(View.INVISIBLE);
        } else {
            header.editButton.setVisibility(View.VISIBLE);
            // States are checked in order. Not following shows Follow. Following, accepted and a
            // follower shows Sponsor or Unsponsor. Any other following case, such as not yet
            // accepted, shows Invite to follow.
            if (!teamProfile.isFollowing()) {
                header.editButton.setText(R.string.team_button_follow);
                header.editButton.setOnClickListener(new FollowClickListener(this));
            } else if (teamProfile.isAccepted() && teamProfile.isFollower()) {
                if (teamProfile.isSponsor()) {
                    header.editButton.setText(R.string.team_button_un_sponsor);
                    header.editButton.setOnClickListener(new UnsponsorClickListener(this));
                    headerColor = R.color.blue_sponsor;
                } else {
                    header.editButton.setText(R.string.team_button_sponsor);
                    header.editButton.setOnClickListener(new SponsorClickListener(this));
                }
            } else {
                header.editButton.setText(R.string.team_button_invite_follow);
                header.editButton.setOnClickListener(new InviteFollowClickListener(this));
            }
        }

        // The chosen color goes to the window background, the header frame, the toolbar and its
        // content scrim, so they all match.
        int color = ContextCompat.getColor(getActivity(), headerColor);
        ColorDrawable background = new ColorDrawable(color);

        Activity activity = getActivity();
        activity.getWindow().setBackgroundDrawable(background);
        header.headerFrame.setBackgroundColor(color);
        getToolbar().setBackgroundColor(color);
        getToolbar().setContentScrimColor(color);
    }

    private void pokeTeam() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // PokeRequest gets the whole loaded profile, and its outcome comes back as a
            // PokeResult.
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new PokeRequest(teamProfile));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
    }

    /**
     * A successful poke shows a toast with the member's first name, or a default name when the
     * first name is empty. A failure shows the result's value in a snackbar.
     */
    public void onEventMainThread(PokeResult event) {
        getHostActivity().hideProgress();
        if (event.getFlag()) {
            String firstName = event.getMember().getFirstName();
            String message = getString(
                    R.string.team_poked, TextUtils.isEmpty(firstName) ? getString(R.string.team_poke_default_name) : firstName);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } else {
            getHostActivity().showSnackbar(event.getValue());
        }
    }

    /**
     * Tracking runs after either branch, so the tap is counted even when there is no network.
     */
    final void sponsor() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new AddSponsorRequest(teamProfile.getUserId()));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
        trackAction("action_team_addSponsor");
    }

    /**
     * On success, loader 0 restarts to reload the profile and rebind the header; a failure asks
     * the user to retry.
     */
    public void onEventMainThread(AddSponsorResultEvent event) {
        getHostActivity().hideProgress();
        if (event.isSuccess()) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getHostActivity().showSnackbarRes(R.string.error_retry);
        }
    }

    final void unsponsor() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Unlike sponsor, the removal job gets the whole profile rather than only its user id.
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new RemoveSponsorTask(teamProfile));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
        trackAction("action_team_removeSponsor");
    }

    /**
     * isActive serves as the success flag here: true reloads the profile, and false shows the
     * retry message.
     */
    public void onEventMainThread(SponsorChangedEvent event) {
        getHostActivity().hideProgress();
        if (event.isActive()) {
            getLoaderManager().restartLoader(0, null, this);
        } else {
            getHostActivity().showSnackbarRes(R.string.error_retry);
        }
    }

    final void inviteFollow() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // FollowRequest is built from the whole profile, unlike AddFollowingRequest, and
            // reports back as a FollowResult.
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new FollowRequest(teamProfile));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
    }

    /**
     * Handled like the poke result: on success, a toast names the member or uses the default name;
     * otherwise the result's value appears in a snackbar.
     */
    public void onEventMainThread(FollowResult event) {
        getHostActivity().hideProgress();
        if (event.getFlag()) {
            String firstName = event.getMember().getFirstName();
            String message = getString(R.string.team_success_invite_follow, TextUtils.isEmpty(firstName)
                    ? getString(R.string.team_poke_default_name) : firstName);
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        } else {
            getHostActivity().showSnackbar(event.getValue());
        }
    }

    final void follow() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // Follows by the team's user id; the outcome arrives as a FollowingResultEvent.
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new AddFollowingRequest(teamProfile.getUserId()));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
    }

    public void onEventMainThread(FollowingResultEvent event) {
        getHostActivity().hideProgress();
        if (event.isSuccess()) {
            // added false means the follow is waiting, which happens when the service replied
            // "waiting". Both cases count as success and reload the profile.
            int message = event.isAdded() ? R.string.team_find_added : R.string.team_find_waiting;
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            getLoaderManager().restartLoader(0, null, this);
        } else {
            getHostActivity().showSnackbarRes(R.string.error_no_update);
        }
    }

}
