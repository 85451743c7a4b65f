/*
 * A card tap shares only when isShareable returns true, which is always the case unless a subclass
 * overrides it. The text is the "share_message" read in bind, or the subclass's string resource
 * when that field is absent. After sharing, the subclass's analytics action is tracked.
 */
package com.obdarix.app.home;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;

/**
 * ShareableEventHolder implements generic share functionality for event cards.
 * Child must provide share text res to be used.
 */
public abstract class ShareableEventHolder extends BaseCard {
	/**
	 * Null until bind runs, or when the JSON has no "share_message", in which case the string
	 * resource is used.
	 */
	String shareMessage;

	public ShareableEventHolder(View itemView, EventAdapter adapter) {
		super(itemView, adapter);

		itemView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isShareable()) {
					Activity activity = getAdapter().getActivity();
					String message = shareMessage != null ? shareMessage : activity.getString(getShareTextRes());
					EventRegistry.shareText(activity, message);
					trackAction(getShareAction());
				}
			}
		});
	}

	protected boolean isShareable() {
		return true;
	}

	protected abstract int getShareTextRes();
	protected abstract String getShareAction();

	@Override public void bind(JsonObject json) {
		super.bind(json);

		ShareMessageData shareMessageData = getGson().fromJson(json, ShareMessageData.class);
		shareMessage = shareMessageData.shareMessage;
	}
}
