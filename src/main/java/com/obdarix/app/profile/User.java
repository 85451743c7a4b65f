package com.obdarix.app.profile;

/**
 * Abstract value type combining the account, the smoker profile and RCigs.
 */
@a.a.a_2
public abstract class User {
    public abstract Identity getAccount();

    public abstract SmokerProfile getProfile();

    public abstract RCigs getCigs();

    @a.a.a_2
    public abstract static class RCigs {
        abstract g.a.a.u getUrl();
        abstract int getCount();
    }
}
