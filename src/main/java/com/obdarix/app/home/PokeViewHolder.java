/*
 * Binds a craving card that lets the viewer poke the member shown. bind fills the picture, builds
 * the profile used by both click handlers, and enables the button only when the item is not marked
 * poked.
 */
package com.obdarix.app.home;

import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.BaseActivity;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.profile.Member;
import com.obdarix.app.profile.PokeRequest;
import com.obdarix.app.profile.ProfileData;
import com.obdarix.app.profile.TeamProfileActivity;
import com.obdarix.app.ui.view.ProfilePictureView;

public class PokeViewHolder extends ButtonEventViewHolder {

    private final ProfilePictureView picture;

    /**
     * Rebuilt from the item on each bind; read by the poke job and the picture click.
     */
    Member profile;

    private View.OnClickListener pokeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The poke is queued only with a network connection; otherwise the context, which must
            // be a BaseActivity, shows a network error. The tracking call runs in both cases.
            if (NetworkUtils.isNetworkAvailable(itemView.getContext())) {
                ObdarixApp.getInstance().getJobManager().addJobInBackground(new PokeRequest(profile));
                v.setEnabled(false);
                // Marks the adapter's stored item as poked so a later rebind of this position
                // keeps the button disabled instead of offering a second poke.
                getAdapter().getEventAt(getPosition()).getData().addProperty("poked", true);
            } else {
                ((BaseActivity) itemView.getContext()).showNetworkError();
            }
            trackAction("action_userCraving_poke");
        }
    };

    public PokeViewHolder(View itemView, EventAdapter adapter) {
        super(itemView, adapter);

        picture = (ProfilePictureView) itemView.findViewById(R.id.event_pic);
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TeamProfileActivity.start(getAdapter().getActivity(), profile.getUserId());
                trackAction("action_userCraving_profil");
            }
        });
    }

    @Override
    public void bind(JsonObject feedItem) {
        super.bind(feedItem);

        PokeUser user = getGson().fromJson(feedItem, PokeUser.class);

        picture.setInitials(user.firstName, user.lastName);
        picture.setImageUrl(user.pictureUrl);
        profile = new ProfileData(user.userId, user.firstName, user.lastName, user.pictureUrl);

        getButton().setEnabled(!user.poked);
        // Removes a listener left by a reused holder when the item is already poked.
        getButton().setOnClickListener(user.poked ? null : pokeListener);
    }
}
