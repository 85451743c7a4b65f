/*
 * Gson mapping for an event's "title" and "subtitle" JSON strings.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class EventTitleData {
	@SerializedName("title") String title;
	@SerializedName("subtitle") String subtitle;
}
