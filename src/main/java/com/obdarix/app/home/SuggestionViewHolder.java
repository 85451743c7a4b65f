/*
 * Binds a friend-suggestion card with a follow button. bind stores the suggested user's id, which
 * both the follow job and the picture click use, and enables the button only for users not yet
 * followed.
 */
package com.obdarix.app.home;

import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.AddFollowingRequest;
import com.obdarix.app.profile.TeamProfileActivity;
import com.obdarix.app.ui.view.ProfilePictureView;

public class SuggestionViewHolder extends ButtonEventViewHolder {

    private final ProfilePictureView picture;

    long userId;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a network the context, which must be a BaseActivity, shows an error and
            // nothing is queued; the add action is tracked either way.
            if (NetworkUtils.isNetworkAvailable(itemView.getContext())) {
                ObdarixApp.getInstance().getJobManager().addJobInBackground(new AddFollowingRequest(userId));
                v.setEnabled(false);
                // Writing is_follow back into the adapter's item keeps the button disabled when
                // this position is bound again.
                getAdapter().getEventAt(getPosition()).getData().addProperty("is_follow", true);
            } else {
                ((BaseActivity) itemView.getContext()).showNetworkError();
            }
            trackAction("action_friendSuggestion_add");
        }
    };

    public SuggestionViewHolder(View itemView, EventAdapter adapter) {
        super(itemView, adapter);

        picture = (ProfilePictureView) itemView.findViewById(R.id.event_pic);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the poke card, this picture click records no tracking action.
                TeamProfileActivity.start(getAdapter().getActivity(), userId);
            }
        });
    }

    @Override
    public void bind(JsonObject feedItem) {
        super.bind(feedItem);

        FollowUser user = getGson().fromJson(feedItem, FollowUser.class);

        picture.setInitials(user.firstName, user.lastName);
        picture.setImageUrl(user.pictureUrl);

        this.userId = user.userId;
        boolean isFollow = user.isFollowing;

        getButton().setEnabled(!isFollow);
        // Clears a listener a reused holder still carries when the user is already followed.
        getButton().setOnClickListener(isFollow ? null : clickListener);
    }
}
