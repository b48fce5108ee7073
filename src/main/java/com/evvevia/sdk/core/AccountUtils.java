/*
 * Runs SDK login: it logs in a stored guest or SDK user, starts Facebook login through a profile
 * request, or opens the login screen. login stores the caller's activity and callback, checks SDK
 * initialization and the logged-in flag, and then starts a background task or SDKMainActivity. The
 * Facebook path goes from createFacebookCallback to handleFacebookToken, which fetches the profile
 * and starts a third-party login task. Every task reports to one internal callback. That callback
 * forwards the result to the stored callback and, on success, sets the logged-in flag, loads
 * pending transactions and starts a session. State lives in a lazily created singleton, so login
 * must store a callback before any task reports back.
 */
package com.evvevia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.evvevia.sdk.R;
import com.evvevia.sdk.activity.SDKMainActivity;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.dialog.LoadingDialog;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtil;
import com.evvevia.sdk.util.TransactionDatabase;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.sdk.util.WebLoggerTracker;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountUtils {
    /**
     * Set to true by a successful login or by setLoggedIn, and cleared by reset; login refuses to
     * run while it is true.
     */
    private boolean loggedIn;
    private static AccountUtils instance = null;
    private Activity activity;
    /**
     * Callback from the most recent login call; every result from the internal callback is
     * forwarded to it.
     */
    private CallBack.LoginCallBack loginCallBack;

    /**
     * Passed to every login task instead of the caller's callback, so that success handling
     * happens in one place.
     */
    private CallBack.LoginCallBack internalCallback = new CallBack.LoginCallBack() {
        @Override
        public void fail(String errorCode) {
            loginCallBack.fail(errorCode);
        }

        @Override
        public void success(User user) {
            loggedIn = true;
            loginCallBack.success(user);
            // Pending transactions are loaded only for a user with a non-empty id.
            if (user != null && !StringUtils.isEmpty(user.getUserid())) {
                TransactionDatabase.getInstance().loadPendingTransactions(user.getUserid());
            }

            // The session starts with SdkManager's own activity field, not the activity stored
            // here.
            SdkManager.getInstance().startSession(SdkManager.getInstance().activity);
        }
    };

    private AccountUtils() {
    }

    public static AccountUtils getInstance() {
        // Created on the first call and shared afterwards.
        if (instance == null) {
            instance = new AccountUtils();
        }

        return instance;
    }

    // Toma las credenciales que muestra facebook
    public FacebookCallback<LoginResult> createFacebookCallback(final Context context, final boolean loggingRequard) {
        return new FacebookCallback<LoginResult>() {

            private void handleLoginResult(LoginResult loginResult) {

                SdkManager.logError("AccountUtilsFacebookCallback onSuccess");

                final AccessToken accessToken = loginResult.getAccessToken();

                handleFacebookToken(context, accessToken);
            }

            @Override
            public void onCancel() {
                SdkManager.logError("AccountUtilsFacebookCallback onCancel");
            }

            @Override
            public void onError(FacebookException exception) {
                SdkManager.logError("AccountUtilsFacebookCallback onError" + exception.getMessage());

                // Matches the exception's toString text exactly; any other error only shows a
                // toast.
                if (("User logged in as different Facebook user.").equals(exception.toString())) {
                    // log out from current user
                    LoginManager.getInstance().logOut();

                    // schedule login to start on the next loop of the handler
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // Posted to the main looper so the new login starts after logOut has
                            // returned; context must be an Activity for this cast.
                            LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
                        }
                    });
                } else {
                    ToastUtil.show(context, "Login error:" + exception.toString());
                }
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

        };
    }

    public CallBack.LoginCallBack getInternalCallback() {
        return internalCallback;
    }

    public void finishActivity(Context context) {
        if (context != null) {
            ((Activity) context).finish();
        }
    }

    public void handleFacebookToken(final Context context, final AccessToken accessToken) {
        // Shown before the asynchronous profile request starts.
        LoadingDialog.getInstance().show();
        GraphRequest request = GraphRequest
                .newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject json, GraphResponse response) {

                        if (json == null) {
                            // A null profile fails with the Graph error message and starts no
                            // login task.
                            internalCallback.fail(response.getError().getErrorMessage());
                            return;
                        }

                        // Each field falls back to "" when missing, e.g. a profile with no email
                        // still logs in with the name and an empty email.
                        String nickname = "";
                        String email = "";
                        try {
                            nickname = json.getString("name");
                        } catch (JSONException e) {
                        }
                        try {
                            email = json.getString("email");
                        } catch (JSONException e) {
                        }
                        String businessToken = "";
                        try {
                            businessToken = json.getString("token_for_business");
                        } catch (JSONException e) {
                        }
                        SdkTasks.ThirdPartyLoginTask task = new SdkTasks.ThirdPartyLoginTask(context, internalCallback);
                        // Argument order: Facebook channel code as a string, Facebook user id,
                        // access token, nickname, email, business token.
                        task.execute("" + SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.FACEBOOK),
                                accessToken.getUserId(),
                                accessToken.getToken(),
                                nickname,
                                email,
                                businessToken);
                    }
                });

        Bundle parameters = new Bundle();
        // Requests the fields that onCompleted reads: name, email and token_for_business.
        parameters.putString("fields", "id,name,email,token_for_business");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void login(final Context context, final CallBack.LoginCallBack callback) {

        SdkManager.trace("AccountUtilsinitialization");

        // context must be an Activity. Both values are stored before the checks so that the
        // internal callback forwards to this caller.
        activity = (Activity) context;
        loginCallBack = callback;

        if (!SdkManager.getInstance().isInitialized()) {
            SdkManager.logError("AccountUtilsSDK is not init");
            ToastUtil.show(context, "SDK is not init");
            // A failure that is not initialized is reported with an empty error code.
            loginCallBack.fail("");
            return;
        }
        if (getInstance().isLoggedIn()) {
            SdkManager.logError("AccountUtilsYou are already logged in.");
            ToastUtil.show(context, ResourceUtils.getString(R.string.msg_fail_user_already_logged_in));
            loginCallBack.fail(ResourceUtils.getString(R.string.msg_fail_user_already_logged_in));
            return;
        }

        // limpia los pending para que intente loguear
        SdkManager.getInstance().newThirdPartyUser = false;

        // When the init parameters say check_version is 1, a guest login with "0" is forced,
        // whatever user is stored.
        if (SdkManager.getInstance().getAppInfo() != null && SdkManager.getInstance().getAppInfo().getInitParams() != null && SdkManager.getInstance().getAppInfo().getInitParams().getCheck_version() == 1) {
            new SdkTasks.GuestLoginTask(context, getInstance().getInternalCallback()).execute("0");
        } else {
            // Si existe usuario y no aun por primera vez y es invitado se le loguea de inmediato
            User currentUser = UserManager.getInstance().getCurrentUser();
            // A stored guest with both an id and a name is logged in again with "1".
            if (currentUser != null && currentUser.getUser_type() == User.USER_TYPE_GUEST && !StringUtils.isEmpty(currentUser.getUserid()) && !StringUtils.isEmpty(currentUser.getUsername())) {
                //login a guest user
                new SdkTasks.GuestLoginTask(activity, internalCallback).execute("1");
            }
            // Si existe usuario y no aun por primera vez y es user se intenta
            // loguear
            else if (currentUser != null && currentUser.getUser_type() == User.USER_TYPE_SDK && !StringUtils.isEmpty(currentUser.getUserid()) && !StringUtils.isEmpty(currentUser.getUsername()) && currentUser.isLogin() && currentUser.isLogin()) {
                // A stored SDK user with an id, a name and the login flag set is logged in again
                // with the saved username and password.
                new SdkTasks.UserLoginTask(activity, true, internalCallback).execute(currentUser.getUsername(), currentUser.getPassword());
            }
            // Si no existe usuario, lanzamos la activity
            else {
                // The condition is true only on first launch when there is no stored user or its
                // id is empty; then the version is marked as saved and the install is tracked,
                // once, before the screen opens.
                if ((currentUser == null || StringUtils.isEmpty(currentUser.getUserid()) || !UserManager.getInstance().isFirstLaunch()) && UserManager.getInstance().isFirstLaunch()) {
                    // first time
                    currentUser = new User();
                    currentUser.setUserid("tempInstall");

                    UserManager.getInstance().markVersionSaved(context);
                    WebLoggerTracker.getInstance().trackInstall();
                }

                // Lanza la actividad
                Intent intent = new Intent(activity, SDKMainActivity.class);
                // Every case not handed to a task opens the login screen with a slide animation.
                activity.startActivity(intent);
                activity.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
            }
        }
    }

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /** Keeps loginCallBack: the internal callback forwards to it after a logout too. */
    public void reset() {
        // Clears the flag so login can run again, and drops the stored activity.
        loggedIn = false;
        activity = null;
    }
}
