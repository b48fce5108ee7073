/*
 * Facade the game calls: each method forwards to SdkManager, the trackers or an SdkTasks request,
 * adding only a check for a current user where one is needed. loginOut, showUserCenter and
 * showPaymentList use the activity SdkManager holds rather than one passed in. Each event method
 * reports to SdkManager and AppsFlyerTracker, and role creation also reaches WebLoggerTracker.
 */
package com.evvevia.sdk;

import android.app.Activity;
import android.content.Intent;

import com.evvevia.sdk.activity.UserCenterActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.AppsFlyerTracker;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.sdk.util.WebLoggerTracker;

/**
 * The SDK's entry point for the game.
 */
public class GameSDK {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static GameSDK instance;

	public static GameSDK getInstance() {
		if (instance == null) {
			instance = new GameSDK();
		}
		return instance;
	}

	public void initialization(Activity activity, String appid, String appKey, String paysecret,
			CallBack.InitSDKCallback callback) {
		SdkManager.getInstance().init(activity, appid, appKey, paysecret, callback);
	}

	public void login(Activity activity, CallBack.LoginCallBack callback) {
		SdkManager.getInstance().login(activity, callback);
	}

	/**
	 * Logs the current user out at the server; with no current user it fails at once.
	 */
	public void loginOut(CallBack.LogOutCallBack callback) {
		User user = UserManager.getInstance().getCurrentUser();
		if (user == null) {
			callback.fail("");
			return;
		}
		// The logout request sends only the current user's id and runs on SdkManager's activity;
		// the callback receives its result.
		new SdkTasks.UserLogOutTask(SdkManager.getInstance().activity, callback).execute(user.getUserid());
	}

	public void pay(Activity activity, PaymentParams params, CallBack.PayCallBack callback) {
		SdkManager.getInstance().pay(activity, params, callback);
	}

	public void exit() {
		// Exit only stops the web logger; sessions and the other trackers are left as they are.
		WebLoggerTracker.getInstance().stop();
	}

	public void showUserCenter() {
		Activity activity = SdkManager.getInstance().activity;
		// A null activity in SdkManager makes this throw NullPointerException.
		activity.startActivity(new Intent(activity, UserCenterActivity.class));
		// Called right after startActivity so the slide animations apply to this transition.
		activity.overridePendingTransition(ResourceUtils.getSlideInAnim(), ResourceUtils.getSlideOutAnim());
	}

	/**
	 * Opens the current user's charge records; with no current user it does nothing.
	 */
	public void showPaymentList() {
		if (UserManager.getInstance().getCurrentUser() != null) {
			new SdkTasks.ChargeRecordTask(SdkManager.getInstance().activity).execute();
		}
	}

	public void logStartLoadingEvent() {
		SdkManager.getInstance().logLoading();
		AppsFlyerTracker.getInstance().trackLoading();
	}

	public void logFinishLoadingEvent() {
		SdkManager.getInstance().logFinishLoading();
		AppsFlyerTracker.getInstance().trackEndLoading();
	}

	public void finishNewTaskEvent() {
		SdkManager.getInstance().logFinishNewTask();
		AppsFlyerTracker.getInstance().trackTutorialCompletion();
	}

	public void logCreateRoleEvent() {
		SdkManager.getInstance().logCreateRole();
		AppsFlyerTracker.getInstance().trackCreateRole();
		WebLoggerTracker.getInstance().trackCreateRole();
	}

	public void startGameEvent() {
		SdkManager.getInstance().logStartGame();
		AppsFlyerTracker.getInstance().trackStartGame();
	}

	public void onResume() {
		// The session resumes before the app is activated; onPause mirrors this by pausing the
		// session, then deactivating.
		SdkManager.getInstance().resumeSession();
		SdkManager.getInstance().activateApp();
	}

	public void onPause() {
		SdkManager.getInstance().pauseSession();
		SdkManager.getInstance().deactivateApp();
	}
}
