/** Stand-in for the Facebook SDK's FacebookRequestError: the error of a failed GraphRequest, with its message (plain stand-in, no network). */
package com.facebook;

public class FacebookRequestError {
    private final String errorMessage;

    public FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
