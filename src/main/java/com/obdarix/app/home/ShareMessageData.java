/*
 * Gson mapping for an event's optional "share_message" text.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class ShareMessageData {
	@SerializedName("share_message") String shareMessage;
}
