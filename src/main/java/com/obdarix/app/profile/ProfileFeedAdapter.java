/*
 * Event feed adapter for a profile screen, where position 0 is a profile header rather than an
 * event. The presenter fragment supplies the profile id used to page in events through
 * EventsFetchTask jobs, and it decorates the header after each bind. setProfile stores the data
 * the header shows and re-binds it.
 */
package com.obdarix.app.profile;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;
import com.obdarix.app.SessionActivity;
import com.obdarix.app.home.EventAdapter;
import com.obdarix.app.home.EventViewHolder;

class ProfileFeedAdapter extends EventAdapter {

    private final BaseProfileFragment presenter;
    /**
     * Once hideEndOfFeed sets this, header holders created afterwards hide their vitals; a header
     * that already exists keeps them.
     */
    private boolean showHeader;
    private ProfileData2 profileData;


    ProfileFeedAdapter(SessionActivity context, RecyclerView recyclerView, BaseProfileFragment presenter) {
        super(context, recyclerView);
        this.presenter = presenter;
    }

    public void setProfile(ProfileData2 profileData) {
        this.profileData = profileData;
        // Refreshes only position 0, the header; event rows are not re-bound.
        notifyItemChanged(0);
    }

    public void hideEndOfFeed() {
        showHeader = true;
    }

    @Override
    protected void bindEvent(com.path.android.jobqueue.JobManager jobManager, int pos) {
        long userId = presenter.getProfileId();
        jobManager.addJobInBackground(new EventsFetchTask(userId, pos));
    }

    @Override
    public EventViewHolder createEventViewHolder(ViewGroup parent, int viewType) {
        EventViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // view type -1 is the profile header
        if (viewType == -1) {
            View view = inflater.inflate(R.layout.profile_feed_header, parent, false);
            ProfileHeaderHolder headerHolder = new ProfileHeaderHolder(view, this);
            holder = headerHolder;

            if (showHeader) {
                headerHolder.hideVitals();
            }
        }
        else {
            holder = super.createEventViewHolder(parent, viewType);
        }

        return holder;
    }

    @Override
    public void bindEventHolder(EventViewHolder holder, int pos) {
        // Position 0 must hold the ProfileHeaderHolder made for view type -1, or the cast throws;
        // profileData may still be null here, and bind ignores that.
        if (pos == 0) {
            ProfileHeaderHolder headerHolder = (ProfileHeaderHolder) holder;
            headerHolder.bind(profileData);
            presenter.bindProfile(headerHolder);
        }
        else {
            super.bindEventHolder(holder, pos);
        }
    }

}
