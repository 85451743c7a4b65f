/*
 * Immutable value for a team member's profile as Gson reads it from JSON. It holds identity
 * fields, smoking dates and figures, and relationship flags such as follower, following, sponsor
 * and pokable. Only the names are required. The boxed Boolean, Integer, Float and LocalDate fields
 * may be null; the getters pass null through unchanged, and equals and hashCode treat null as its
 * own value. equals and hashCode read the same seventeen fields, so equal profiles hash alike.
 */
package com.obdarix.app.profile;

import com.google.gson.annotations.SerializedName;

final class AutoParcelGson_TeamProfile extends TeamProfile {

    @SerializedName("user_id")
    private final long userId;

    @SerializedName("first_name")
    private final String firstName;

    @SerializedName("last_name")
    private final String lastName;

    @SerializedName("picture")
    private final String picture;

    @SerializedName("since")
    private final org.joda.time.LocalDate userSince;

    /**
     * Boxed, so it can hold null as well as true or false. getSmoker exposes it.
     */
    @SerializedName("still_smoking")
    private final Boolean stillSmoking;

    @SerializedName("date_end_smoke")
    private final org.joda.time.LocalDate lastSmokeDate;

    @SerializedName("date_last_craved")
    private final org.joda.time.LocalDate lastCravedDate;

    /**
     * health, money and progress are boxed and may be null. toString labels health as vitals.
     */
    @SerializedName("health")
    private final Integer health;

    @SerializedName("money")
    private final Float money;

    @SerializedName("progress")
    private final Integer progress;

    /**
     * The six relationship flags are primitive booleans. Unlike the boxed fields they cannot be
     * null, and equals compares them with ==.
     */
    @SerializedName("pokable")
    private final boolean pokable;

    @SerializedName("follower")
    private final boolean follower;

    @SerializedName("following")
    private final boolean following;

    @SerializedName("accepted")
    private final boolean accepted;

    @SerializedName("sponsor")
    private final boolean sponsor;

    @SerializedName("has_visited")
    private final boolean hasVisited;

    /**
     * Takes the fields in declaration order. Only firstName and lastName are checked for null;
     * every other reference is stored exactly as given.
     */
    AutoParcelGson_TeamProfile (
    long userId, 
    String firstName, 
    String lastName, 
    String picture, 
    org.joda.time.LocalDate userSince, 
    Boolean stillSmoking, 
    org.joda.time.LocalDate lastSmokeDate, 
    org.joda.time.LocalDate lastCravedDate, 
    Integer health, 
    Float money, 
    Integer progress, 
    boolean pokable, 
    boolean follower, 
    boolean following, 
    boolean accepted, 
    boolean sponsor, 
    boolean hasVisited) {
      this.userId = userId;
      if (firstName == null) {
        throw new NullPointerException("Null firstName");
      }
      this.firstName = firstName;
      if (lastName == null) {
        throw new NullPointerException("Null lastName");
      }
      this.lastName = lastName;
      this.picture = picture;
      this.userSince = userSince;
      this.stillSmoking = stillSmoking;
      this.lastSmokeDate = lastSmokeDate;
      this.lastCravedDate = lastCravedDate;
      this.health = health;
      this.money = money;
      this.progress = progress;
      this.pokable = pokable;
      
      this.follower = follower;
      
      this.following = following;
      
      this.accepted = accepted;
      
      this.sponsor = sponsor;
      
      this.hasVisited = hasVisited;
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

    /**
     * This one returns "since", and the next six return still_smoking, date_end_smoke,
     * date_last_craved, health, money and progress, in that order.
     */
    @Override
    public org.joda.time.LocalDate getUserSince() {
      return userSince;
    }

    @Override
    public Boolean getSmoker() {
      return stillSmoking;
    }

    /**
     * getLastSmokeDate and getLastCravedDate have no access modifier, so only code in
     * com.obdarix.app.profile can call them.
     */
    @Override
    org.joda.time.LocalDate getLastSmokeDate() {
      return lastSmokeDate;
    }

    @Override
    org.joda.time.LocalDate getLastCravedDate() {
      return lastCravedDate;
    }

    @Override
    public Integer getHealth() {
      return health;
    }

    @Override
    public Float getMoney() {
      return money;
    }

    @Override
    public Integer getProgress() {
      return progress;
    }

    @Override
    public boolean isPokable() {
      return pokable;
    }

    @Override
    public boolean isFollower() {
      return follower;
    }

    @Override
    public boolean isFollowing() {
      return following;
    }

    @Override
    public boolean isAccepted() {
      return accepted;
    }

    @Override
    public boolean isSponsor() {
      return sponsor;
    }

    @Override
    public boolean hasVisited() {
      return hasVisited;
    }

    @Override
    public String toString() {
      // Two labels differ from the field names: userSince prints as userSinceDate and health as
      // vitals.
      return "TeamProfile{"
            + "id=" + userId
            + ", firstName=" + firstName
            + ", lastName=" + lastName
            + ", picture=" + picture
            + ", userSinceDate=" + userSince
            + ", stillSmoking=" + stillSmoking
            + ", lastSmokeDate=" + lastSmokeDate
            + ", lastCravedDate=" + lastCravedDate
            + ", vitals=" + health
            + ", money=" + money
            + ", progress=" + progress
            + ", pokable=" + pokable
            + ", follower=" + follower
            + ", following=" + following
            + ", accepted=" + accepted
            + ", sponsor=" + sponsor
            + ", hasVisited=" + hasVisited
           + "}";
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      // Any TeamProfile can equal this one, because the other side is read through getters. Each
      // nullable field follows the same rule: null matches only null, otherwise equals decides.
      // Names skip the null branch because the constructor forbids null for them.
      if (o instanceof TeamProfile) {
        TeamProfile that = (TeamProfile)o;
        return (this.userId == that.getUserId())
             && (this.firstName.equals(that.getFirstName()))
             && (this.lastName.equals(that.getLastName()))
             && ((this.picture == null) ? (that.getPicture() == null) : this.picture.equals(that.getPicture()))
             && ((this.userSince == null) ? (that.getUserSince() == null) : this.userSince.equals(that.getUserSince()))
             && ((this.stillSmoking == null) ? (that.getSmoker() == null) : this.stillSmoking.equals(that.getSmoker()))
             && ((this.lastSmokeDate == null) ? (that.getLastSmokeDate() == null) : this.lastSmokeDate.equals(that.getLastSmokeDate()))
             && ((this.lastCravedDate == null) ? (that.getLastCravedDate() == null) : this.lastCravedDate.equals(that.getLastCravedDate()))
             && ((this.health == null) ? (that.getHealth() == null) : this.health.equals(that.getHealth()))
             && ((this.money == null) ? (that.getMoney() == null) : this.money.equals(that.getMoney()))
             && ((this.progress == null) ? (that.getProgress() == null) : this.progress.equals(that.getProgress()))
             && (this.pokable == that.isPokable())
             && (this.follower == that.isFollower())
             && (this.following == that.isFollowing())
             && (this.accepted == that.isAccepted())
             && (this.sponsor == that.isSponsor())
             && (this.hasVisited == that.hasVisited());
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Starts at 1. For each of the 17 fields it multiplies by 1000003 and XORs in that field's
      // hash, where null counts as 0, a boolean as 1231 or 1237, and the long id as its two halves
      // XORed.
      int h = 1;
      h *= 1000003;
      // For userId 4294967297 the halves are 1 and 4294967297, which XOR to 4294967296. Its low 32
      // bits are 0, so the narrowing ^= leaves h unchanged for such an id.
      h ^= (userId >>> 32) ^ userId;
      h *= 1000003;
      h ^= this.firstName.hashCode();
      h *= 1000003;
      h ^= this.lastName.hashCode();
      h *= 1000003;
      h ^= (picture == null) ? 0 : this.picture.hashCode();
      h *= 1000003;
      h ^= (userSince == null) ? 0 : this.userSince.hashCode();
      h *= 1000003;
      h ^= (stillSmoking == null) ? 0 : this.stillSmoking.hashCode();
      h *= 1000003;
      h ^= (lastSmokeDate == null) ? 0 : this.lastSmokeDate.hashCode();
      h *= 1000003;
      h ^= (lastCravedDate == null) ? 0 : this.lastCravedDate.hashCode();
      h *= 1000003;
      h ^= (health == null) ? 0 : this.health.hashCode();
      h *= 1000003;
      h ^= (money == null) ? 0 : this.money.hashCode();
      h *= 1000003;
      h ^= (progress == null) ? 0 : this.progress.hashCode();
      h *= 1000003;
      h ^= pokable ? 1231 : 1237;
      h *= 1000003;
      h ^= follower ? 1231 : 1237;
      h *= 1000003;
      h ^= following ? 1231 : 1237;
      h *= 1000003;
      h ^= accepted ? 1231 : 1237;
      h *= 1000003;
      h ^= sponsor ? 1231 : 1237;
      h *= 1000003;
      h ^= hasVisited ? 1231 : 1237;
      return h;
    }

}
