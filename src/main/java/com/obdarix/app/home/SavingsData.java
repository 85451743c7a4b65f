/*
 * Gson mapping for the "money" amount of a savings event.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class SavingsData {
	@SerializedName("money") float money;
}
