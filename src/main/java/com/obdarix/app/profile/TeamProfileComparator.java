/*
 * Orders team profiles for the followed list: profiles whose isSponsor is true come first, then
 * all are ordered by a locale-aware name comparison. TeamProfileAdapter relies on this grouping
 * when it counts leading sponsors to place its team header.
 */
package com.obdarix.app.profile;

import java.text.Collator;
import java.util.Comparator;

class TeamProfileComparator implements Comparator<TeamProfile> {

    private final NameComparator nameComparator;

    TeamProfileComparator(Collator collator) {
        nameComparator = new NameComparator(collator);
    }

    @Override
    public int compare(TeamProfile lhs, TeamProfile rhs) {
        // blocked profiles are listed first, the rest by name
        if(lhs.isSponsor() != rhs.isSponsor())
            return lhs.isSponsor() ? -1 : 1;

        // Profiles in the same group are ordered by NameComparator using the given Collator.
        return nameComparator.compare(lhs, rhs);
    }
}
