/** Stand-in for the Facebook SDK's FacebookException: an error whose toString() is its message, as the project compares it (plain stand-in). */
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
