package com.obdarix.app.profile;

/**
 * Event posted by TeamInviteRequest; the error message is null on success and holds text for the
 * user on failure.
 */
class InviteResult {

    private final boolean success;
    private final String errorMessage;

    InviteResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
