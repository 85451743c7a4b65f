/*
 * Contact record returned by the contact search and filled by Gson; it is also built directly
 * through the full constructor. The serialized names map the JSON id, names, email, picture and
 * the added and pending flags. hasObdarix has no serialized name, so Gson maps it under its field
 * name.
 */
package com.obdarix.app.profile;

import com.google.gson.annotations.SerializedName;

public class TeamContact implements Member {

    @SerializedName("id")
    private long userId;
    @SerializedName("email")
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("picture")
    private String pictureUrl;
    @SerializedName("added")
    private boolean added;
    @SerializedName("pending")
    private boolean pendingInvitation;

    /**
     * Gson creates the object through the no-arg constructor, so this initializer runs. A parsed
     * contact therefore counts as an Obdarix user unless the JSON carries hasObdarix set to false.
     */
    private boolean hasObdarix = true;

    /**
     * Needed so Gson can build the object with the field defaults above applied.
     */
    public TeamContact() {
        // GSon
    }

    /**
     * added and pendingInvitation stay false here, so such a contact passes the
     * FindContactsRequest filter and gets an active add button.
     */
    public TeamContact(long userId, String email, String firstName, String lastName, boolean hasObdarix) {
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.hasObdarix = hasObdarix;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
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
        return pictureUrl;
    }

    public boolean isAdded() {
        return added;
    }

    public boolean isPendingInvitation() {
        return pendingInvitation;
    }

    /**
     * The only mutable flag. Setting it true makes TeamContactsAdapter show the sand clock icon
     * with no click listener on the next bind.
     */
    public void setPendingInvitation(boolean pendingInvitation) {
        this.pendingInvitation = pendingInvitation;
    }

    public boolean hasObdarix() {
        return hasObdarix;
    }

    /**
     * Debug text listing every field, including the email.
     */
    @Override
    public String toString() {
        return "Contact{"
                + "mId=" + userId
                + ", mEmail='" + email + '\''
                + ", mFirstName='" + firstName + '\''
                + ", mLastName='" + lastName + '\''
                + ", mPicture='" + pictureUrl + '\''
                + ", mAdded=" + added
                + ", mPendingInvitation=" + pendingInvitation
                + ", mHasObdarix=" + hasObdarix
                + '}';
    }
}
