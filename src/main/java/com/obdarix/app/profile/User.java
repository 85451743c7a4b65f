/*
 * AutoParcelGson value type holding an account Identity, a SmokerProfile and a nested RCigs value
 * with a date and a count.
 */
package com.obdarix.app.profile;

@auto.parcelgson.AutoParcelGson
public abstract class User {
    public abstract Identity getAccount();

    public abstract SmokerProfile getProfile();

    public abstract RCigs getCigs();

    @auto.parcelgson.AutoParcelGson
    public abstract static class RCigs {
        abstract org.joda.time.LocalDate getUrl();
        abstract int getCount();
    }
}
