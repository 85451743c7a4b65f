/*
 * Orders members by full name, joining first and last name with AppUtils.joinNames and comparing
 * with the supplied Collator, so the order follows that collator's locale and strength.
 */
package com.obdarix.app.profile;

import com.obdarix.app.util.AppUtils;

import java.text.Collator;
import java.util.Comparator;

class NameComparator implements Comparator<Member> {

    private final Collator collator;

    NameComparator(Collator collator) {
        this.collator = collator;
    }

    @Override
    public int compare(Member member1, Member member2) {
        String name1 = AppUtils.joinNames(member1.getFirstName(), member1.getLastName());
        String name2 = AppUtils.joinNames(member2.getFirstName(), member2.getLastName());
        // Members whose joined names match compare as 0, so a stable sort keeps their input order.
        return collator.compare(name1, name2);
    }
}
