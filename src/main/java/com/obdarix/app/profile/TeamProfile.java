package com.obdarix.app.profile;

/**
 * Abstract value type. create builds the concrete AutoParcelGson_TeamProfile.
 */
@auto.parcelgson.AutoParcelGson
public abstract class TeamProfile implements ProfileData2 {
    @Override
    public abstract long getUserId();

    @Override
    public abstract String getFirstName();

    @Override
    public abstract String getLastName();

    @Override
    public abstract String getPicture();

    @Override
    public abstract org.joda.time.LocalDate getUserSince();

    @Override
    public abstract Boolean getSmoker();

    abstract org.joda.time.LocalDate getLastSmokeDate();

    abstract org.joda.time.LocalDate getLastCravedDate();

    /**
     * Returns the last craving date when set, otherwise the last smoke date. create always passes
     * null for the craving date, so profiles built there return lastSmokeDate.
     */
    @Override
    public org.joda.time.LocalDate getQuitDate() {
        return getLastCravedDate() != null ? getLastCravedDate() : getLastSmokeDate();
    }

    @Override
    public abstract Integer getHealth();

    @Override
    public abstract Float getMoney();

    @Override
    public abstract Integer getProgress();

    public abstract boolean isPokable();

    public abstract boolean isFollower();

    public abstract boolean isFollowing();

    public abstract boolean isAccepted();

    public abstract boolean isSponsor();

    public abstract boolean hasVisited();

    /**
     * A null is inserted after lastSmokeDate for the craving date. Every other argument is passed in the
     * order given.
     */
    static TeamProfile create(long userId,
                              String firstName, String lastName,
                              String picture, org.joda.time.LocalDate userSince,
                              Boolean isSmoker, org.joda.time.LocalDate lastSmokeDate,
                              Integer health, Float money,
                              Integer progress, boolean pokable,
                              boolean follower, boolean following, boolean accepted, boolean sponsor, boolean hasVisited) {
        return new AutoParcelGson_TeamProfile(userId, firstName, lastName, picture,
                userSince, isSmoker, lastSmokeDate, null, health, money, progress,
                pokable, follower, following, accepted, sponsor, hasVisited);
    }
}
