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

    abstract org.joda.time.LocalDate getPhotoOriginal();

    abstract org.joda.time.LocalDate getPhotoThumb();

    /**
     * Returns the thumb photo value when set, otherwise the original. create always passes null
     * for the thumb, so profiles built there return photoOriginal.
     */
    @Override
    public org.joda.time.LocalDate getQuitDate() {
        return getPhotoThumb() != null ? getPhotoThumb() : getPhotoOriginal();
    }

    @Override
    public abstract Integer getCigarettesPerDay();

    @Override
    public abstract Float getPricePerPack();

    @Override
    public abstract Integer getPacksPerYear();

    public abstract boolean isPublic();

    public abstract boolean isInvited();

    public abstract boolean isSaveable();

    public abstract boolean isVerified();

    public abstract boolean isBlocked();

    public abstract boolean isOnline();

    /**
     * A null is inserted after photoOriginal for the thumb. Every other argument is passed in the
     * order given.
     */
    static TeamProfile create(long userId,
                              String firstName, String lastName,
                              String picture, org.joda.time.LocalDate birthday,
                              Boolean isSmoker, org.joda.time.LocalDate photoOriginal,
                              Integer packsPerDay, Float pricePerPack,
                              Integer packsPerYear, boolean isPublic,
                              boolean isInvited, boolean isSaveable, boolean isVerified, boolean isBlocked, boolean isOnline) {
        return new AutoParcelGson_TeamProfile(userId, firstName, lastName, picture,
                birthday, isSmoker, photoOriginal, null, packsPerDay, pricePerPack, packsPerYear,
                isPublic, isInvited, isSaveable, isVerified, isBlocked, isOnline);
    }
}
