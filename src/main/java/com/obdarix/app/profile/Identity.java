/*
 * Profile of a user account, filled by Gson from the JSON keys named in the annotations, built
 * from database rows by IdentityCursor, or built locally from entered values. It implements Member
 * so it can be sorted by name and passed to requests such as FollowRequest. equals and hashCode
 * cover every field, so two instances match only when all stored data matches.
 */
package com.obdarix.app.profile;

import com.google.gson.annotations.SerializedName;

import org.joda.time.LocalDate;

public class Identity implements Member {

    /**
     * When Gson builds an instance through the no-argument constructor, keys absent from the JSON
     * keep those defaults: empty names, id 0, false private flag and null dates.
     */
    @SerializedName("user_id")
    private long mUserId;

    @SerializedName("first_name")
    private String mFirstName;

    @SerializedName("last_name")
    private String mLastName;

    @SerializedName("birthday")
    private LocalDate mBirthDate;

    @SerializedName("gender")
    private Gender mGender;

    @SerializedName("picture")
    private String mPicture;

    @SerializedName("is_private_account")
    private boolean mPrivateProfile;

    @SerializedName("country")
    private String mCountry;

    // may be null if not available
    @SerializedName("created_at")
    private LocalDate mUserSinceDate;

    /**
     * Only the names are set; birth date and gender stay null, and equals and hashCode accept both
     * as null.
     */
    public Identity() {
        mFirstName = "";
        mLastName = "";
    }

    /**
     * Builds from raw stored values and maps the gender letter to the enum: "m" gives MALE, "f"
     * gives FEMALE, and anything else, including null or "M", gives UNKNOWN.
     */
    public Identity(long userId, String firstName, String lastName, LocalDate birthDate, String gender, String
            pictureUrl, boolean privateProfile, String country, LocalDate userSinceDate) {
        mUserId = userId;
        mFirstName = firstName;
        mLastName = lastName;
        mBirthDate = birthDate;

        if ("m".equals(gender)) {
            mGender = Gender.MALE;
        } else if ("f".equals(gender)) {
            mGender = Gender.FEMALE;
        } else {
            mGender = Gender.UNKNOWN;
        }

        mPicture = pictureUrl;
        mPrivateProfile = privateProfile;
        mCountry = country;
        mUserSinceDate = userSinceDate;
    }

    /**
     * Copies each field by reference; the strings, Joda LocalDate values and the enum are
     * immutable, so later setters on either instance do not affect the other.
     */
    public Identity(Identity profile) {
        mUserId = profile.mUserId;
        mFirstName = profile.mFirstName;
        mLastName = profile.mLastName;
        mBirthDate = profile.mBirthDate;
        mGender = profile.mGender;
        mPicture = profile.mPicture;
        mPrivateProfile = profile.mPrivateProfile;
        mCountry = profile.mCountry;
        mUserSinceDate = profile.mUserSinceDate;
    }

    /**
     * Sets the user id to -1, no picture and a public account; the user-since date keeps its null
     * default.
     */
    public Identity(String firstName, String lastName, LocalDate birthDate, Gender gender, String countryCode) {
        mUserId = -1L;
        mFirstName = firstName;
        mLastName = lastName;
        mBirthDate = birthDate;
        mGender = gender;
        mPicture = null;
        mPrivateProfile = false;
        mCountry = countryCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass is never equal to an
        // Identity.
        if (o == null || getClass() != o.getClass()) return false;

        Identity that = (Identity) o;

        if (mPrivateProfile != that.mPrivateProfile) return false;
        if (mUserId != that.mUserId) return false;
        // First name, last name and gender are compared without null checks, unlike
        // birth date, picture, country and user-since date.
        if (mBirthDate != null ? !mBirthDate.equals(that.mBirthDate) : that.mBirthDate != null) return false;
        if (!mFirstName.equals(that.mFirstName)) return false;
        if (mGender != that.mGender) return false;
        if (!mLastName.equals(that.mLastName)) return false;
        if (mPicture != null ? !mPicture.equals(that.mPicture) : that.mPicture != null) return false;
        if (mCountry != null ? !mCountry.equals(that.mCountry) : that.mCountry != null) return false;
        if (mUserSinceDate != null ? !mUserSinceDate.equals(that.mUserSinceDate) : that.mUserSinceDate != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by xoring its high and low halves: id 5 gives 5, and the
        // -1 id set by the local constructor gives 0 because both halves are all ones.
        int result = (int) (mUserId ^ (mUserId >>> 32));
        // Names are hashed without null checks, as in equals; the remaining object fields add 0
        // when null, and the private flag adds 1 or 0.
        result = 31 * result + mFirstName.hashCode();
        result = 31 * result + mLastName.hashCode();
        result = 31 * result + (mBirthDate != null ? mBirthDate.hashCode() : 0);
        result = 31 * result + (mGender != null ? mGender.hashCode() : 0);
        result = 31 * result + (mPicture != null ? mPicture.hashCode() : 0);
        result = 31 * result + (mPrivateProfile ? 1 : 0);
        result = 31 * result + (mCountry != null ? mCountry.hashCode() : 0);
        result = 31 * result + (mUserSinceDate != null ? mUserSinceDate.hashCode() : 0);
        return result;
    }

    /**
     * Returns the same value as getUserId; both read mUserId.
     */
    public long getId() {
        return mUserId;
    }

    @Override
    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long userId) {
        this.mUserId = userId;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        this.mFirstName = firstName;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        this.mLastName = lastName;
    }

    public LocalDate getBirthday() {
        return mBirthDate;
    }

    public void setBirthday(LocalDate date) {
        mBirthDate = date;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public boolean isPrivateAccount() {
        return mPrivateProfile;
    }

    public void setPrivateAccount(boolean privateProfile) {
        mPrivateProfile = privateProfile;
    }

    @Override
    public String getPicture() {
        return mPicture;
    }

    public String getCountry() {
        return mCountry;
    }

    public void setCountry(String countryCode) {
        mCountry = countryCode;
    }

    public LocalDate getCreatedAt() {
        return mUserSinceDate;
    }

    @Override
    public String toString() {
        return "Identity{" +
                "mUserId=" + mUserId +
                ", mFirstName='" + mFirstName + '\'' +
                ", mLastName='" + mLastName + '\'' +
                ", mBirthDate=" + mBirthDate +
                ", mGender=" + mGender +
                ", mPicture='" + mPicture + '\'' +
                ", mPrivateProfile=" + mPrivateProfile +
                ", mCountry='" + mCountry + '\'' +
                ", mUserSinceDate=" + mUserSinceDate +
                '}';
    }
}
