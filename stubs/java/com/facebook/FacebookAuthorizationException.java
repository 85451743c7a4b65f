// Stand-in for the Facebook SDK's FacebookAuthorizationException (SDK not served).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {
    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
