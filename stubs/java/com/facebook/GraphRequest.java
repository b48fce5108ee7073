/**
 * Stand-in for the Facebook SDK's GraphRequest: only the "me" request, answered from the account
 * set through the stand-in's LoginManager.setAccount (plain stand-in, no network).
 * executeAsync posts the answer to the main looper. If an account is set and its token's user id
 * equals the request token's user id, the callback gets the account's profile limited to the
 * comma-separated "fields" parameter (all fields when absent) and a response with no error;
 * otherwise it gets a null object and a response whose error says the token does not belong to
 * the signed-in account.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.login.LoginManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Objects;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        // Returns nothing, while the real executeAsync returns the GraphRequestAsyncTask that runs
        // the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                answerMeRequest();
            }
        });
    }

    private void answerMeRequest() {
        AccessToken accountToken = LoginManager.getInstance().getAccountToken();
        if (accountToken == null || accessToken == null
                || !Objects.equals(accountToken.getUserId(), accessToken.getUserId())) {
            FacebookRequestError error = new FacebookRequestError(
                    "The access token does not belong to the signed-in account.");
            if (callback != null) {
                callback.onCompleted(null, new GraphResponse(error));
            }
            return;
        }
        JSONObject profile = LoginManager.getInstance().getAccountProfile();
        if (profile == null) {
            profile = new JSONObject();
        }
        String fields = parameters == null ? null : parameters.getString("fields");
        JSONObject result = new JSONObject();
        try {
            // With no fields parameter every profile key is copied; the Graph API answers only id
            // and name by default.
            if (fields == null) {
                Iterator<String> keys = profile.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    result.put(key, profile.get(key));
                }
            } else {
                for (String field : fields.split(",")) {
                    String name = field.trim();
                    // A field the profile lacks is skipped; the Graph API answers an error for a
                    // nonexistent field.
                    if (profile.has(name)) {
                        result.put(name, profile.get(name));
                    }
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        if (callback != null) {
            callback.onCompleted(result, new GraphResponse(null));
        }
    }
}
