/*
 * Gson mapping that reads only an event's numeric "id" field.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class EventIdData {
	@SerializedName("id") long id;
}
