/*
 * Click handler that TeamContactsAdapter binds to each contact row's add button; it queues a
 * background job through the app's JobManager.
 */
package com.obdarix.app.profile;

import android.view.View;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;

/**
 * Add button handler. Obdarix users get a follow request by user id. Others get an invite sent to
 * their email.
 */
class InviteClickListener implements View.OnClickListener {

    final TeamContactsAdapter adapter;
    final TeamContact contact;

    InviteClickListener(TeamContactsAdapter adapter, TeamContact contact) {
        this.adapter = adapter;
        this.contact = contact;
    }

    @Override
    public void onClick(View v) {
        // Without a network nothing is queued, and the activity shows its network error instead of
        // a spinner.
        if (NetworkUtils.isNetworkAvailable(adapter.activity)) {
            // Progress is shown before the job is queued; this listener never hides it, so that is
            // up to whatever handles the job's result event.
            adapter.activity.showProgress();
            com.path.android.jobqueue.JobManager bus = ObdarixApp.getInstance().getJobManager();
            if (this.contact.hasObdarix()) {
                bus.addJobInBackground(new AddFollowingRequest(this.contact.getUserId()));
            } else {
                bus.addJobInBackground(new TeamInviteRequest(this.contact.getEmail()));
            }
        } else {
            adapter.activity.showNetworkError();
        }
    }
}
