/*
 * Card for a poke between the signed-in user and a friend. bind shows whichever party is not the
 * current user and keeps that party in pokerProfile. Both the picture tap, which opens their team
 * profile, and the poke button, which queues a PokeRequest to them, act on that profile. Once
 * "poked" is true the button is disabled and has no listener.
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

public class PokeEventHolder extends ButtonEventViewHolder {
	private final ProfilePictureView pictureView;
	/**
	 * Always holds the other party of the poke, not necessarily the poker, and stays null until
	 * bind runs.
	 */
	Member pokerProfile;

	public PokeEventHolder(View itemView, EventAdapter adapter) {
		super(itemView, adapter);

		pictureView = (ProfilePictureView)itemView.findViewById(R.id.event_pic);
		pictureView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				TeamProfileActivity.start(getAdapter().getActivity(), pokerProfile.getUserId());
				trackAction("action_pokeByFriend_profil");
			}
		});
	}

	@Override public void bind(JsonObject json) {
		super.bind(json);

		PokeData pokeData = getGson().fromJson(json, PokeData.class);
		// isPoker is true when the current user is the poked side, in which case the poker's
		// details are shown.
		boolean isPoker = pokeData.pokedId == getUserId();
		if (isPoker) {
			// if user is being poked, show poker data
			pictureView.setInitials(pokeData.pokerFirstName, pokeData.pokerLastName);
			pictureView.setImageUrl(pokeData.pokerPicture);
			pokerProfile = new ProfileData(pokeData.pokerId, pokeData.pokerFirstName, pokeData.pokerLastName, pokeData.pokerPicture);
		} else {
			// if poker himself, show poked data
			pictureView.setInitials(pokeData.pokedFirstName, pokeData.pokedLastName);
			pictureView.setImageUrl(pokeData.pokedPicture);
			pokerProfile = new ProfileData(pokeData.pokedId, pokeData.pokedFirstName, pokeData.pokedLastName, pokeData.pokedPicture);
		}

		// Both the enabled state and the listener follow "poked", so a recycled view never keeps a
		// live listener on an already-sent poke.
		getButton().setEnabled(!pokeData.poked);
		getButton().setOnClickListener(pokeData.poked ? null : pokeClickListener);
	}

	private View.OnClickListener pokeClickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// Without a network nothing is queued and the activity shows its network error; the
			// analytics action is tracked in either case.
			if (NetworkUtils.isNetworkAvailable(itemView.getContext())) {
				PokeRequest request = new PokeRequest(pokerProfile);
				ObdarixApp.getInstance().getJobManager().addJobInBackground(request);
				v.setEnabled(false);

				// update json value to avoid recycle side effects
				EventAdapter adapter = getAdapter();
				Event event = adapter.getEventAt(getPosition());
				// Writing "poked" back into the event's JSON makes any later bind of this position
				// show the button as already used.
				event.getData().addProperty("poked", true);
			} else {
				((BaseActivity)itemView.getContext()).showNetworkError();
			}

			trackAction("action_pokeByFriend_poke");
		}
	};
}
