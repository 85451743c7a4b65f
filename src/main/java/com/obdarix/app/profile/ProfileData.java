/*
 * Immutable Member built from four values that the constructor stores as given. Each getter
 * returns its field unchanged, so the names and picture are null whenever null was passed in.
 */
package com.obdarix.app.profile;

/**
 * A user known by id, names and picture, as carried by feed events.
 */
public class ProfileData implements Member {

    private final long userId;
    private final String firstName;
    private final String lastName;
    private final String picture;

    public ProfileData(long userId, String firstName, String lastName, String picture) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.picture = picture;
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
}
