/*
 * Gson model of one day's entry: a date string and its puff count.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class DailyPuffs {

	@SerializedName("date")
	String date;

	@SerializedName("nb_puffs")
	int puffCount;
}
