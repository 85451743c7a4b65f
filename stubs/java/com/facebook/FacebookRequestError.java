// Stand-in for the Facebook SDK's FacebookRequestError (SDK not served).
package com.facebook;

public final class FacebookRequestError {
    public enum Category { LOGIN_RECOVERABLE, OTHER, TRANSIENT }

    private final int errorCode;
    private final String errorMessage;
    private final String errorUserMessage;
    private final Category category;

    public FacebookRequestError(int errorCode, String errorMessage, String errorUserMessage, Category category) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorUserMessage = errorUserMessage;
        this.category = category;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorUserMessage() {
        return errorUserMessage;
    }

    /**
     * Returns the passed category; the Facebook SDK instead derives it from the error codes.
     */
    public Category getCategory() {
        return category;
    }
}
