/*
 * Holds a user's identity, smoker profile and RCigs record, which Gson fills from the JSON keys
 * identity, smoker_profile and rcig. The fields are private and not final, and no constructor sets
 * them, so reflection during deserialization is their only source in this code.
 */
package com.obdarix.app.profile;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_User extends User {

    @SerializedName("identity")
    private Identity identity;

    @SerializedName("smoker_profile")
    private SmokerProfile smokerProfile;

    @SerializedName("rcig")
    private User.RCigs rcigs;

    /**
     * getAccount and getProfile return identity and smokerProfile under different names.
     */
    @Override
    public Identity getAccount() {
      return identity;
    }

    @Override
    public SmokerProfile getProfile() {
      return smokerProfile;
    }

    @Override
    public User.RCigs getCigs() {
      return rcigs;
    }

    @Override
    public String toString() {
      return "User{"
            + "identity=" + identity
            + ", smokerProfile=" + smokerProfile
            + ", RCigs=" + rcigs
           + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof User) {
        User that = (User)o;
        // Calls equals directly on each of this object's three fields, with no null branch.
        // hashCode mixes the same three fields in the same order.
        return (this.identity.equals(that.getAccount()))
             && (this.smokerProfile.equals(that.getProfile()))
             && (this.rcigs.equals(that.getCigs()));
      }
      return false;
    }

    @Override
    public int hashCode() {
      int h = 1;
      h *= 1000003;
      h ^= this.identity.hashCode();
      h *= 1000003;
      h ^= this.smokerProfile.hashCode();
      h *= 1000003;
      h ^= this.rcigs.hashCode();
      return h;
    }

}
