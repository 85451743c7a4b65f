package com.obdarix.app.home;

import com.google.gson.JsonObject;

/**
 * Feed event with an id, date, template name and JSON data. Equality and hashing cover all four
 * fields.
 */
@auto.parcelgson.AutoParcelGson
public abstract class Event {

	/**
	 * Event ID.
	 *
	 * @return the id
	 */
	public abstract long getId();

	/**
	 * Date this event occurred.
	 *
	 * @return the date
	 */
	public abstract org.joda.time.DateTime getDate();

	/**
	 * Name of template to use when formatting this event.
	 *
	 * @return the template
	 */
	public abstract String getTemplate();

	/**
	 * JSON data of this event.
	 *
	 * @return the data
	 */
	public abstract JsonObject getData();
}
