/*
 * Event posted by FollowRequest; besides the Outcome flag and message it carries the member, which
 * is null on failure.
 */
package com.obdarix.app.profile;

import com.obdarix.app.network.Outcome;

class FollowResult extends Outcome {

    private final Member member;

    FollowResult(boolean success, String errorMessage, Member member) {
        super(success, errorMessage);
        this.member = member;
    }

    public Member getMember() {
        return member;
    }
}
