/*
 * Gson mapping of a poke event: whether the poke was already sent, and the id, first and last
 * name, and picture of both the poker and the poked user.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class PokeData {
	@SerializedName("poked") boolean poked;
	@SerializedName("id_poker") long pokerId;
	@SerializedName("first_name_poker") String pokerFirstName;
	@SerializedName("last_name_poker") String pokerLastName;
	@SerializedName("picture_poker") String pokerPicture;
	@SerializedName("id_poked") long pokedId;
	@SerializedName("first_name_poked") String pokedFirstName;
	@SerializedName("last_name_poked") String pokedLastName;
	@SerializedName("picture_poked") String pokedPicture;
}
