/*
 * Card for a restart-smoking event. A tap by the user the event belongs to shares the event's
 * message, or a default string when the JSON has none. A tap by anyone else opens that user's team
 * profile. bind stores the id and message the click handler reads.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.obdarix.app.R;
import com.obdarix.app.profile.TeamProfileActivity;

public class RestartSmokingHolder extends BaseCard {
	String shareMessage;
	long userId;

	public RestartSmokingHolder(View itemView, EventAdapter adapter) {
		super(itemView, adapter);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				// The id from the event JSON decides the branch: it matches the signed-in user
				// only on their own event.
				if (getAdapter().getUserId() == userId) {
					Activity activity = getAdapter().getActivity();
					String message = shareMessage != null ? shareMessage : activity.getString(getShareTextRes());
					EventRegistry.shareText(activity, message);
					trackAction("action_restartSmoking_share");
				} else {
					TeamProfileActivity.start(getAdapter().getActivity(), userId);
					trackAction("action_restartSmoking_profil");
				}
			}
		});
	}

	final int getShareTextRes() {
			return R.string.event_share_restart_smoking;
	}

	@Override public void bind(JsonObject json) {
		super.bind(json);

		RestartSmokingData restartData = getGson().fromJson(json, RestartSmokingData.class);
		userId = restartData.id;
		shareMessage = restartData.shareMessage;
	}
}
