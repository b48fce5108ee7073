/**
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service; plain stand-in, no network).
 *
 * The stand-in's own call: {@code LoginManager.getInstance().setAccount(AccessToken token, JSONObject profile)}
 * sets the one Facebook account that exists (its token and its "me" profile); null clears it.
 * No account exists until a run sets one. GraphRequest reads it back through the stand-in's own
 * getAccountToken() and getAccountProfile().
 *
 * logInWithReadPermissions posts the result to the main looper: with an account set, the
 * account's token becomes the current access token and the registered callback gets
 * onSuccess(new LoginResult(token)); with none, it gets onCancel().
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONObject;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private AccessToken accountToken;
    private JSONObject accountProfile;
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** The stand-in's own call: sets the signed-in account's token and profile; a null token clears it. */
    public void setAccount(AccessToken token, JSONObject profile) {
        accountToken = token;
        accountProfile = token == null ? null : profile;
    }

    /** The stand-in's own call: the account's token, or null when no account is set. */
    public AccessToken getAccountToken() {
        return accountToken;
    }

    /** The stand-in's own call: the account's profile, or null when no account is set. */
    public JSONObject getAccountProfile() {
        return accountProfile;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored and only the last callback is kept; the real SDK
        // delivers through its onActivityResult.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Activity and permissions are ignored and no login screen opens.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliverLogin();
            }
        });
    }

    public void logOut() {
        // Only clears the token; the real logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }

    private void deliverLogin() {
        AccessToken token = accountToken;
        if (token != null) {
            AccessToken.setCurrentAccessToken(token);
        }
        if (callback == null) {
            return;
        }
        if (token != null) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onCancel();
        }
    }
}
