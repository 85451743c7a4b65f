package com.obdarix.app.profile;

import java.text.Collator;
import java.util.Comparator;

/**
 * Puts Obdarix contacts before non-Obdarix ones. Within each group, NameComparator with the given
 * collator sets the order.
 */
class ContactComparator implements Comparator<TeamContact> {

    private final NameComparator nameComparator;

    ContactComparator(Collator collator) {
        nameComparator = new NameComparator(collator);
    }

    public int compareContacts(TeamContact lhs, TeamContact rhs) {
        if (!lhs.hasObdarix() && rhs.hasObdarix()) {
            return 1;
        } else if (lhs.hasObdarix() && !rhs.hasObdarix()) {
            return -1;
        } else {
            return nameComparator.compare(lhs, rhs);
        }
    }

    @Override
    public int compare(TeamContact lhs, TeamContact rhs) {
        return compareContacts(lhs, rhs);
    }
}
