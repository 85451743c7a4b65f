/*
 * Result that ContactsSyncTask posts on the event bus: success with the merged contact list, or
 * failure with a null list, so readers check getSuccess before getContacts.
 */
package com.obdarix.app.profile;

import java.util.List;

class ContactsSyncEvent {
    private final boolean success;
    private final List<TeamContact> contacts;

    ContactsSyncEvent(boolean success, List<TeamContact> contacts) {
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
