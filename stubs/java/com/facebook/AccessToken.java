/** Stand-in for the Facebook SDK's AccessToken: a token string with its application id, user id and granted permissions, plus the current token (plain stand-in, no network). */
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions == null
                ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        // Only sets a static field; the real setCurrentAccessToken also caches the token on the
        // device and broadcasts the change.
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
