/*
 * Gson binding for a follower event: the names, picture and id of both the follower and the
 * followed member, plus the is_follow flag that FollowerCard uses to disable its button. Absent
 * keys leave null, zero or false.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class FollowData {

    @SerializedName("picture_follower")
    String followerPicture;

    @SerializedName("first_name_follower")
    String followerFirstName;

    @SerializedName("last_name_follower")
    String followerLastName;

    @SerializedName("id_follower")
    long followerIdValue;

    @SerializedName("picture_followed")
    String followedPicture;

    @SerializedName("first_name_followed")
    String followedFirstName;

    @SerializedName("last_name_followed")
    String followedLastName;

    @SerializedName("id_followed")
    long followedIdValue;

    @SerializedName("is_follow")
    boolean isFollow;
}
