/*
 * Gson target for a follow-suggestion feed item; is_follow tells whether the user is already
 * followed.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class FollowUser {

    @SerializedName("first_name") String firstName;
    @SerializedName("last_name") String lastName;
    @SerializedName("id") long userId;
    @SerializedName("picture") String pictureUrl;

    @SerializedName("is_follow") boolean isFollowing;

}
