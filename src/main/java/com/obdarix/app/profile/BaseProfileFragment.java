/*
 * Shows a profile screen: a collapsing toolbar with the name, a picture view with initials, and a
 * RecyclerView feed driven by ProfileFeedAdapter. The profile id is set in onActivityCreated from
 * the "id" argument, or from getSessionStart() when there is none. onStart either rebinds the
 * cached first page of events or queues an EventsFetchTask. That task's EventsPageResult comes
 * back through onEventMainThread and is filtered by profile id. Header data arrives through the
 * loader callbacks, which fill the toolbar, picture and adapter, and subclasses supply the
 * concrete profile type.
 */
package com.obdarix.app.profile;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.LoaderFragment;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.home.Event;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.ui.DividerDecoration;
import com.obdarix.app.ui.view.ProfilePictureView;
import com.obdarix.app.util.AppUtils;

import java.util.List;

public abstract class BaseProfileFragment<FullProfileT extends ProfileData2>
        extends LoaderFragment<FullProfileT>
        implements LoaderManager.LoaderCallbacks<FullProfileT> {

    /**
     * Id whose feed and team profile are requested; it is set in onActivityCreated, which runs
     * before onStart first uses it.
     */
    private long profileId;
    private CollapsingToolbarLayout toolbar;
    private ProfilePictureView profilePicture;
    private ProfileFeedAdapter adapter;
    /**
     * First page of events, cached so a restarted fragment rebinds it in onStart without fetching
     * again; later pages are held only by the adapter.
     */
    private List<Event> events;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_fragment, container, false);

        toolbar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        profilePicture = (ProfilePictureView) view.findViewById(R.id.prof_pic);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), true));

        adapter = new ProfileFeedAdapter(getHostActivity(), recyclerView, this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A missing "id" argument reads as -1, and any id of zero or less falls back to
        // getSessionStart(); for example, with no arguments profileId stays 0 and takes the
        // fallback.
        if (getArguments() != null) {
            profileId = getArguments().getLong("id", -1);
        }
        if (profileId <= 0) {
            profileId = getSessionStart();
        }
        // The check uses the stored profile of the getSessionStart() user, not the profile being
        // shown.
        Identity profile = new ProfileStore(getActivity()).getUserProfile(getSessionStart());

        if (AppUtils.isUsOrJpProfile(profile)) {
            adapter.hideEndOfFeed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (events == null) {
            loadProfile();
        } else {
            adapter.replaceEvents(events);
        }
    }

    protected void loadProfile() {
        // Only page 0 is requested here; without a network or a SessionManager user nothing is
        // queued and no result will arrive.
        if (NetworkUtils.isNetworkAvailable(getActivity()) && SessionManager.hasUser()) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new EventsFetchTask(profileId, 0));
        }
    }

    public void onEventMainThread(EventsPageResult eventsPage) {
        if (eventsPage.isSuccess()) {
            // Results for other profile ids are ignored, and a success with null events
            // (EventsFetchTask posts one for status 902) changes nothing.
            if (eventsPage.getEvents() != null && eventsPage.getProfileId() == profileId) {
                // Page 0 replaces the list and refreshes the cache; later pages are appended with
                // their page number.
                if (eventsPage.getPage() == 0) {
                    events = eventsPage.getEvents();
                    adapter.replaceEvents(eventsPage.getEvents());
                } else {
                    adapter.appendEvents(eventsPage.getEvents(), eventsPage.getPage());
                }
            }
        } else {
            // Failures carry profile id -1 from EventsFetchTask, so every failure reaches this
            // branch whichever profile asked.
            adapter.showEndOfFeed();
            getHostActivity().showSnackbar(eventsPage.getErrorMessage());
        }
    }

    @Override
    protected void setLoading(boolean loading) {

    }

    @Override
    protected void onSessionLoaded(com.path.android.jobqueue.JobManager session) {
        // Queues a TeamProfileFetchTask for the current profile id on the job manager handed in.
        session.addJobInBackground(new TeamProfileFetchTask(getProfileId()));
    }

    @Override
    public void onLoadFinished(Loader<FullProfileT> loader, FullProfileT profile) {
        onProfileLoaded(loader, profile);
    }

    public void onProfileLoaded(Loader<FullProfileT> loader, FullProfileT profile) {
        // LoaderFragment's own handling runs first; a null profile leaves the header and adapter
        // as they were.
        super.onLoadFinished(loader, profile);
        if (profile != null) {
            toolbar.setTitle(AppUtils.joinNames(profile.getFirstName(), profile.getLastName()));
            profilePicture.setInitials(profile.getFirstName(), profile.getLastName());
            profilePicture.setImageUrl(profile.getPicture());
            adapter.setProfile(profile);
        }
    }

    protected abstract void bindProfile(ProfileHeaderHolder holder);

    public CollapsingToolbarLayout getToolbar() {
        return toolbar;
    }

    public long getProfileId() {
        return profileId;
    }
}
