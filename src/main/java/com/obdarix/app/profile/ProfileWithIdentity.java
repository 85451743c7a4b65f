/*
 * Immutable pairing of a smoker profile and an identity that serves them as ProfileData2. User
 * fields come from the identity and smoking fields from the profile. Money and progress are not
 * available from these two objects and are returned as null.
 */
package com.obdarix.app.profile;

import org.joda.time.LocalDate;

/**
 * Smoker profile + user identity.
 */
class ProfileWithIdentity implements ProfileData2 {
    private final SmokerProfile profile;
    private final Identity identity;

    /**
     * Both parts are checked at construction, so no getter below can meet a null part.
     */
    ProfileWithIdentity(SmokerProfile smokerProfile, Identity identity) {
        if (smokerProfile == null) {
            throw new NullPointerException("Smoker profile can't be null");
        }
        if (identity == null) {
            throw new NullPointerException("Identity can't be null");
        }
        this.profile = smokerProfile;
        this.identity = identity;
    }

    public SmokerProfile getSmokerProfile() {
        return profile;
    }

    public Identity getIdentity() {
        return identity;
    }

    @Override
    public long getUserId() {
        return identity.getUserId();
    }

    @Override
    public String getFirstName() {
        return identity.getFirstName();
    }

    @Override
    public String getLastName() {
        return identity.getLastName();
    }

    @Override
    public String getPicture() {
        return identity.getPicture();
    }

    @Override
    public LocalDate getUserSince() {
        // The user-since date is the identity's creation date.
        return identity.getCreatedAt();
    }

    @Override
    public Boolean getSmoker() {
        return profile.isStillSmoking();
    }

    @Override
    public LocalDate getQuitDate() {
        // The stop date is returned even for a current smoker.
        return profile.getStop();
    }

    @Override
    public Integer getHealth() {
        // Health is 0 for a current smoker and null for anyone who has stopped.
        return profile.isStillSmoking() ? Integer.valueOf(0) : null;
    }

    @Override
    public Float getMoney() {
        // Not available here
        return null;
    }

    @Override
    public Integer getProgress() {
        // Not available here
        return null;
    }
}
