package com.obdarix.app.home;

import android.view.View;

import com.google.gson.JsonObject;

/**
 * OwnedEventHolder adds the event owner to a ShareableEventHolder so that
 * sharing is only possible for the owner
 */
public abstract class OwnedEventHolder extends ShareableEventHolder {
	private long ownerId;

	public OwnedEventHolder(View itemView, EventAdapter adapter) {
		super(itemView, adapter);
	}

	/**
	 * Only the event owner may share; before the first bind ownerId is 0.
	 */
	@Override protected boolean isShareable() {
		return getAdapter().getUserId() == ownerId;
	}

	@Override public void bind(JsonObject json) {
		super.bind(json);

		EventIdData dataWithOwnerId = getGson().fromJson(json, EventIdData.class);
		// Replaced on every bind, so a recycled holder never keeps an earlier owner.
		ownerId = dataWithOwnerId.id;
	}
}
