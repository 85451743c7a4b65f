/*
 * Immutable pair of a success flag and a list of team contacts; the list is stored as passed, and
 * nothing here rejects null.
 */
package com.obdarix.app.profile;

import java.util.List;

class ContactsEvent {
    private final boolean success;
    private final List<TeamContact> contacts;

    ContactsEvent(boolean success, List<TeamContact> contacts) {
        this.success = success;
        this.contacts = contacts;
    }

    public boolean getSuccess() {
        return success;
    }

    public List<TeamContact> getContacts() {
        return contacts;
    }
}
