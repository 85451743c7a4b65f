/*
 * Minimal user view implemented by Identity and used by the follow and poke requests, their
 * results, and NameComparator.
 */
package com.obdarix.app.profile;

public interface Member {

    long getUserId();

    String getFirstName();

    String getLastName();

    String getPicture();
}
