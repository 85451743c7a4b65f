/*
 * Gson binding for a sponsorship event: the names, picture and id of the sponsor and the sponsored
 * member, plus the poked and is_follow flags that SponsorCard uses to disable its button. Missing
 * keys leave null, zero or false.
 */
package com.obdarix.app.home;

import com.google.gson.annotations.SerializedName;

class SponsorData {

    @SerializedName("picture_sponsor")
    String sponsorPicture;

    @SerializedName("first_name_sponsor")
    String sponsorFirstName;

    @SerializedName("last_name_sponsor")
    String sponsorLastName;

    @SerializedName("id_sponsor")
    long sponsorId;

    @SerializedName("picture_sponsored")
    String sponsoredPicture;

    @SerializedName("first_name_sponsored")
    String sponsoredFirstName;

    @SerializedName("last_name_sponsored")
    String sponsoredLastName;

    @SerializedName("id_sponsored")
    long sponsoredId;

    @SerializedName("poked")
    boolean poked;

    @SerializedName("is_follow")
    boolean isFollow;
}
