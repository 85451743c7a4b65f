/*
 * Immutable value for one follower entry: user id, first and last name, an optional picture
 * string, and the following and waiting flags. @SerializedName maps each field to its JSON key for
 * Gson. Instances come from Follower.create or from deserialization, and the getters only return
 * stored fields. equals and hashCode cover all six fields, so two entries compare by content.
 */
package com.obdarix.app.profile;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_Follower extends Follower {

    @SerializedName("user_id")
    private final long userId;

    @SerializedName("first_name")
    private final String firstName;

    @SerializedName("last_name")
    private final String lastName;

    @SerializedName("picture")
    private final String picture;

    @SerializedName("following")
    private final boolean following;

    @SerializedName("is_waiting")
    private final boolean waiting;

    AutoParcelGson_Follower (
    long userId, 
    String firstName, 
    String lastName, 
    String picture, 
    boolean following, 
    boolean waiting) {
      this.userId = userId;
      // Both names are rejected when null, which lets equals and hashCode call methods on them
      // without checks. picture may be null.
      if (firstName == null) {
        throw new NullPointerException("Null firstName");
      }
      this.firstName = firstName;
      if (lastName == null) {
        throw new NullPointerException("Null lastName");
      }
      this.lastName = lastName;
      this.picture = picture;
      
      this.following = following;
      
      this.waiting = waiting;
    }

    @Override
    public long getUserId() {
      return userId;
    }

    @Override
    public String getFirstName() {
      return firstName;
    }

    @Override
    public String getLastName() {
      return lastName;
    }

    @Override
    public String getPicture() {
      return picture;
    }

    @Override
    public boolean isFollowing() {
      return following;
    }

    @Override
    public boolean isWaiting() {
      return waiting;
    }

    @Override
    public String toString() {
      return "Follower{"
            + "id=" + userId
            + ", firstName=" + firstName
            + ", lastName=" + lastName
            + ", picture=" + picture
            + ", following=" + following
            + ", waiting=" + waiting
           + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Accepts any Follower, not only this class, and reads the other side through its getters.
      if (o instanceof Follower) {
        Follower that = (Follower)o;
        return (this.userId == that.getUserId())
             && (this.firstName.equals(that.getFirstName()))
             && (this.lastName.equals(that.getLastName()))
             && ((this.picture == null) ? (that.getPicture() == null) : this.picture.equals(that.getPicture()))
             && (this.following == that.isFollowing())
             && (this.waiting == that.isWaiting());
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Each field is mixed in by multiplying by 1000003 and then XORing its hash, so field order
      // changes the result.
      int h = 1;
      h *= 1000003;
      // Folds the high 32 bits of the id into the low ones, and the compound ^= narrows the result
      // to int. For userId 5 the term is (5>>>32)^5 = 0^5 = 5.
      h ^= (userId >>> 32) ^ userId;
      h *= 1000003;
      h ^= this.firstName.hashCode();
      h *= 1000003;
      h ^= this.lastName.hashCode();
      h *= 1000003;
      h ^= (picture == null) ? 0 : this.picture.hashCode();
      
      h *= 1000003;
      // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
      h ^= following ? 1231 : 1237;
      h *= 1000003;
      h ^= waiting ? 1231 : 1237;
      return h;
    }

}
