/*
 * Event carrying whether adding a sponsor succeeded and for which team; only the success flag is
 * readable.
 */
package com.obdarix.app.profile;

class AddSponsorResultEvent {

    private final boolean success;
    private final long teamId;

    AddSponsorResultEvent(boolean success, long teamId) {
        this.success = success;
        this.teamId = teamId;
    }

    public boolean isSuccess() {
        return success;
    }

}
