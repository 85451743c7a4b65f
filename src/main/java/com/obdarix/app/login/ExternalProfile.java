package com.obdarix.app.login;

import com.google.gson.annotations.SerializedName;

/**
 * Partial model for loading the user profile from external web services.
 */
public class ExternalProfile {
    @SerializedName("id") public String id;
    @SerializedName("email") public String email;
    @SerializedName("given_name") public String givenName;
    @SerializedName("family_name") public String familyName;
    @SerializedName("picture") public String picture;
    @SerializedName("gender") public String gender;
    /**
     * token does not come from the userinfo JSON. It is filled in after parsing by the loader, or
     * from the Facebook access token.
     */
    @SerializedName("token") public String token;
}
