/** Stand-in for the Facebook SDK's GraphResponse: the answer to a GraphRequest, carrying its error or null (plain stand-in, no network). */
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    public GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
