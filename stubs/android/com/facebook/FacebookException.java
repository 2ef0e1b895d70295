// Stand-in for the Facebook Android SDK's FacebookException: the reason a login failed.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
