package com.obdarix.app.profile;

/**
 * Additional smoking-related information a user may add or update in their profile.
 */
public interface ProfileData2 extends Member {
    org.joda.time.LocalDate getUserSince();

    /**
     * Boxed types let each answer be null when it is not given.
     */
    Boolean getSmoker();

    Integer getHealth();

    Float getMoney();

    Integer getProgress();

    org.joda.time.LocalDate getQuitDate();
}
