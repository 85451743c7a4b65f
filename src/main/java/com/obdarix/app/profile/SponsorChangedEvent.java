/*
 * Immutable sponsor-removal result: RemoveSponsorTask posts true with the sponsor, or false with
 * null from handleStatus.
 */
package com.obdarix.app.profile;

class SponsorChangedEvent {
    private final boolean active;
    private final Member sponsor;

    SponsorChangedEvent(boolean active, Member sponsor) {
        this.active = active;
        this.sponsor = sponsor;
    }

    public boolean isActive() {
        return active;
    }

    public Member getSponsor() {
        return sponsor;
    }
}
