/*
 * Gson target for a craving feed item; poked records whether this user was already poked.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class PokeUser {

    @SerializedName("first_name") String firstName;
    @SerializedName("last_name") String lastName;
    @SerializedName("id") long userId;
    @SerializedName("picture") String pictureUrl;

    @SerializedName("poked") boolean poked;

}
