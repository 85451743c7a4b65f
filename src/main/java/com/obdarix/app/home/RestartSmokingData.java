/*
 * Gson mapping of the user id and optional share message of a restart-smoking event.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class RestartSmokingData {
	@SerializedName("id") long id;
	@SerializedName("share_message") String shareMessage;
}
