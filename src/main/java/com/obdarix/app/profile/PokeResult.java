package com.obdarix.app.profile;

import com.obdarix.app.network.Outcome;

/**
 * Event from PokeRequest that adds the poked member to the Outcome flag and message; the member is
 * null on failure.
 */
class PokeResult extends Outcome {

    private final Member member;

    PokeResult(boolean success, String errorMessage, Member member) {
        super(success, errorMessage);
        this.member = member;
    }

    public Member getMember() {
        return member;
    }
}
