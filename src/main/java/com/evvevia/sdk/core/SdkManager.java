/*
 * Singleton that sits between the game and the SDK's account, payment and tracking helpers. init
 * checks its input, stores AppInfo, the Activity and its application context, then runs InitTask;
 * only on success are channel config, users and the transaction database set up and initialized
 * turned on, which pay, logout, the session methods and app activation check. startSdk then sets
 * up third-party channels such as Facebook and starts the web logger and AppsFlyer tracking. The
 * log methods send events to the Facebook logger when it exists and to the trackers.
 */
package com.evvevia.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.AccountThirdBean;
import com.evvevia.sdk.bean.AppInfo;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.ChannelConfig;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.AppsFlyerTracker;
import com.evvevia.sdk.util.NetworkUtils;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.util.ResourceUtils;
import com.evvevia.sdk.util.StringUtils;
import com.evvevia.sdk.util.ToastUtil;
import com.evvevia.sdk.util.TransactionDatabase;
import com.evvevia.sdk.util.UserManager;
import com.evvevia.sdk.util.WebLoggerTracker;

import java.math.BigDecimal;
import java.util.Currency;

public class SdkManager {

	public  final boolean enabled = true;
	/**
	 * Application context taken from the Activity passed to init; null until then.
	 */
	public Context context;
	/**
	 * Activity passed to init; used for InitTask, helper setup and the Facebook SDK.
	 */
	public Activity activity;


	private AppInfo appInfo;
	private boolean initialized;

	/**
	 * Created on the first getInstance call and kept in this static field afterwards.
	 */
	private static SdkManager instance;

	public  boolean newThirdPartyUser;

	/**
	 * Stays null until a Facebook channel is set up, so each log method checks it, while AppsFlyer
	 * and web-logger tracking still run without it.
	 */
	private AppEventsLogger eventLogger;

	public static SdkManager getInstance() {

		if (instance == null) {
			instance = new SdkManager();
		}
		return instance;
	}

	private SdkManager() {
		initialized = false;
		webLoggerEnabled = false;
		newThirdPartyUser = false;
	}

	/**
	 * The body is empty, so trace messages go nowhere; logError writes to logcat under the GameSdk
	 * tag.
	 */
	public static void trace(String msg) {
		 
	}

	public static void logError(String msg) {
		 Log.e("GameSdk", msg);
	}

	/**
	 * create the Facebook event logger for the stored activity
	 * */
	private void createEventLogger() {

		eventLogger = AppEventsLogger.newLogger(activity);

	}
	
	private void startWebLogger() {
		WebLoggerTracker.getInstance().start();
	}


	/**
	 * Set by initThirdPartyChannels when a Facebook channel is configured; startSdk then sets it
	 * true regardless.
	 */
	private boolean facebookReady;


	
	private void startAnalytics() {
			
		AppsFlyerTracker.getInstance().start();
	
	}

	/**
	 * queries the login state once the SDK is initialized
	 * 
	 * @param context
	 */
	public void startSession(Context context) {

		if (!this.initialized) {
			return;
		}
		
		AccountUtils.getInstance().isLoggedIn();
		
	}

	/** the logged-in mark that the last pauseSession cleared */
	private boolean loggedInBeforePause;

	public void pauseSession() {

		if (!initialized) {
 			return;
		}
		
		// Clears the logged-in flag. resumeSession gives back only what was cleared here.
		loggedInBeforePause = AccountUtils.getInstance().isLoggedIn();
		AccountUtils.getInstance().setLoggedIn(false);

	}

	public void resumeSession() {
		if (this.initialized) {
			// Restores the saved flag only when the account is not logged in now, so a login made
			// during the pause is not overwritten.
			if(!AccountUtils.getInstance().isLoggedIn()){
			
				 AccountUtils.getInstance().setLoggedIn(loggedInBeforePause);

			}
			return;
		}
		

	}


	/** login the user */
	public void login(Context context, CallBack.LoginCallBack callback) {
	 
		// Without a callback the login is dropped after logging; unlike pay, login does not check
		// initialized.
		if (callback == null) {
			logError("login : CallBack.loginCallBack is null");
			return;
		}

		AccountUtils.getInstance().login(context, callback);

	}


	public void logout() {
		if (this.initialized) {
		 
			// Account state is reset first, then the payment manager is released; nothing happens
			// before init.
			AccountUtils.getInstance().reset();
			PaymentManager.getInstance().release();
		}

	}


	/** marks the account logged in */
	public void onUserLoggedIn() {
		AccountUtils.getInstance().setLoggedIn(true);
	}

	/** clears the logged-in mark, then resets the account and payment state */
	public void onUserLoggedOut() {
		AccountUtils.getInstance().setLoggedIn(false);
		logout();
	}


	public void pay(Context context,PaymentParams params,CallBack.PayCallBack payCallBack) {
		
		if (payCallBack == null) {
			logError("CallBack.PayCallBack  is null !!!");
			return;
		}

		// A missing callback is logged, but being logged out or uninitialized returns silently
		// without calling payCallBack.
		if (!AccountUtils.getInstance().isLoggedIn()) {
 			return;
		}

		if (!this.initialized) {
			 return;
		}
		
	      // check_version 1 in the init params starts payment at once with only the Google channel
	      // code; any other value, or missing AppInfo or params, runs ChargeChannelListTask first.
	      if(getInstance().getAppInfo() != null && getInstance().getAppInfo().getInitParams()!=null	
					&& getInstance().getAppInfo().getInitParams().getCheck_version()==1){
	    	  PaymentManager.getInstance().startPay(context,params,new String[]{SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.GOOGLE)},payCallBack);
	      }else{
	    	  new SdkTasks.ChargeChannelListTask(context, params, payCallBack).execute();
	      }
	}


	public void init(final Context context,  String appid, String appkey,String paysecret,final CallBack.InitSDKCallback callback) {
		trace("execute sdk init");
	
		if (callback == null) {
			logError("CallBack.InitSDKCallback is null !!!");
			return;
		}
		// A repeated init reports success at once without redoing any setup.
		if (this.initialized) {
			  callback.initSucess();
			return;
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			ToastUtil.show(context.getApplicationContext(),ResourceUtils.getString(R.string.msg_network_error));
 			callback.initFail(ResourceUtils.getString(R.string.msg_network_error));
			return;
		}

		// Fails only when both appid and appkey are empty; either one alone is accepted.
		if (context == null
				|| (StringUtils.isEmpty(appid) && StringUtils.isEmpty(appkey))) {

			logError("context is null or appid/appkey is empty!");
			
 			ToastUtil.show(context.getApplicationContext(),"context is null or appid/appkey is empty!"); 
			callback.initFail("");
			return;
		}

		// AppInfo is replaced on every init call that passes these checks, even if InitTask later
		// fails.
		appInfo = new AppInfo();
		appInfo.setAppId(appid);
		appInfo.setAppKey(appkey);
		appInfo.setPaysecret(paysecret);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.context = activity.getApplication().getApplicationContext();
		
		new SdkTasks.InitTask(activity,new CallBack.InitSDKCallback() {

			@Override
			public void initSucess() {
			 	  
				ChannelConfig.getInstance().init(SdkManager.getInstance().activity );
						 
				UserManager.getInstance().init(activity);

				TransactionDatabase.getInstance().init(activity);
				
				// Helpers are set up before initialized turns true, so the game's initSucess
				// callback sees a ready SDK.
				SdkManager.this.initialized = true;
				callback.initSucess();

			}

			@Override
			public void initFail(String message) {
				// Failure leaves initialized false, so init can be called again.
				ToastUtil.show(context.getApplicationContext(),message); 
				callback.initFail(message);

			}

		}).execute();

	}

	/**
	 * Sets the web-logger flag before init runs, so the flag keeps its value whatever init's
	 * outcome.
	 */
	public void initWithOptions(Context context,String appid,String appkey,String paysecret ,boolean webLoggerEnabled,CallBack.InitSDKCallback callback){
		 setWebLoggerEnabled(webLoggerEnabled);
		 init(context, appid, appkey, paysecret, callback);
	}
		

	private boolean webLoggerEnabled;
 

	/**
	 * Sends the purchase to Facebook only when the event logger exists, but always to AppsFlyer
	 * and the web logger.
	 */
	public void logPurchase(BigDecimal purchaseAmount, Currency currency,
			Bundle parameters) {
		if (eventLogger != null) {
			eventLogger.logPurchase(purchaseAmount, currency, parameters);
		}
		
		AppsFlyerTracker.getInstance().trackPurchase(purchaseAmount, currency, parameters);
		WebLoggerTracker.getInstance().trackPaySuccess(purchaseAmount, currency, parameters);
	}

	/**
	 * @param webLoggerEnabled
	 */
	public void setWebLoggerEnabled(boolean webLoggerEnabled) {
		this.webLoggerEnabled = webLoggerEnabled;
	}

	public boolean isWebLoggerEnabled() {
		return this.webLoggerEnabled;
	}

	/** define the app activated event */
	public void activateApp() {
		// Requires a finished init, a stored Activity and an initialized Facebook SDK; otherwise
		// nothing happens.
		if (initialized && activity != null && FacebookSdk.isInitialized()) {
			AppEventsLogger.activateApp(activity);
		}
	}

	/** define the app deactivated event */
	public void deactivateApp() {
		if (initialized && activity != null && FacebookSdk.isInitialized()) {
			AppEventsLogger.deactivateApp(activity);
		}
	}

	public void logRegistration(String method) {
		if (eventLogger != null) {
			Bundle parameters = new Bundle();
			parameters.putString(
					"fb_registration_method", method);
			// Uses the Facebook standard registration event with the method as a parameter;
			// AppsFlyer gets the same method.
			eventLogger.logEvent("fb_mobile_complete_registration",
					parameters);
		}
		AppsFlyerTracker.getInstance().trackRegistration(method);
	}
	
	public void logInitEvent() {
		if (eventLogger != null) {
			eventLogger.logEvent("Init_SDK");
		}
		AppsFlyerTracker.getInstance().trackInit();
	}
	
	public void logLoading() {
		if (eventLogger != null) {
			eventLogger.logEvent("Loading");
		}
	}
	
	public void logFinishLoading() {
		if (eventLogger != null) {
			eventLogger.logEvent("Finish_Loading");
		}
	}
	
	public void logLoginEvent() {
		if (eventLogger != null) {
			eventLogger.logEvent("Login_SDK");
		}
		AppsFlyerTracker.getInstance().trackLogin();
	}
	
	public void logCreateRole() {
		if (eventLogger != null) {
			eventLogger.logEvent("Creat_Role");
		}
	}
	
	public void logStartGame() {
		if (eventLogger != null) {
			eventLogger.logEvent("Start_Game");
		}
	}
	
	public void logFinishNewTask() {
		if (eventLogger != null) {
			eventLogger.logEvent("Finish_New_Task");
		}
	}
	
	public void logStartPay() {
		if (eventLogger != null) {
			eventLogger.logEvent("Start_Pay");
		}
		AppsFlyerTracker.getInstance().trackPayStart();
		WebLoggerTracker.getInstance().trackStartPay();
	}
	
	public void logPayError() {
		if (eventLogger != null) {
			eventLogger.logEvent("Pay_Error");
		}
		AppsFlyerTracker.getInstance().trackPayError();
		WebLoggerTracker.getInstance().trackPayError();
	}

	/**
	 * @return the appInfo
	 */
	public AppInfo getAppInfo() {
		return appInfo;
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public boolean isFacebookReady() {
		return facebookReady;
	}
	
	/**
	 * start the third-party services and trackers
	 */
	public void startSdk() {

		
		// Configured channels are set up first, so the Facebook event logger may exist before the
		// trackers start; facebookReady is then set true, so startAnalytics runs right after the
		// web logger.
		initThirdPartyChannels();
		this.facebookReady = true;
		startWebLogger();
		if (facebookReady) {
			startAnalytics();
		}else{

				if (getAppInfo() != null
						&& getAppInfo().getInitParams() != null
						&& getAppInfo().getInitParams().getFacebookappid() != null) {

					String facebookId = getAppInfo().getInitParams()
							.getFacebookappid();
					SdkManager.logError("---------------init");
					SdkManager.logError("facebookId = " + facebookId);
					if (!StringUtils.isEmpty(facebookId)) {
						FacebookSdk.setApplicationId(facebookId);
						FacebookSdk.sdkInitialize(activity);
						FacebookSdk.setIsDebugEnabled(true);
						FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
					}

					SdkManager.getInstance().createEventLogger();

					String appName = getAppInfo().getInitParams().getAppName();
					if (!StringUtils.isEmpty(appName)) {
						FacebookSdk.setApplicationName(appName);
					}
					if (FacebookSdk.isInitialized()) {
						AppEventsLogger.activateApp(activity);
					}

				}

				startAnalytics();

		}

	}

	public void initThirdPartyChannels() {
		// Starts false on each call and turns true only when a FACEBOOK entry is found in the
		// third list.
		facebookReady = false;

		// check init params
		if (getAppInfo() != null
				&& getAppInfo().getInitParams() != null
				&& getAppInfo().getInitParams().getThird() != null
				&& getAppInfo().getInitParams().getThird().length != 0) {
			for (AccountThirdBean accountBean : getAppInfo().getInitParams()
					.getAccountThirdBeans()) {

				switch (SDKChannelEnum
						.accountChannelFromCode(accountBean.getChannel())) {
				case FACEBOOK:
					{

						String facebookId = getAppInfo().getInitParams()
								.getFacebookappid();
						SdkManager.logError("---------------");
						SdkManager.logError("facebookId = " + facebookId);
						if (!StringUtils.isEmpty(facebookId)) {
							FacebookSdk.setApplicationId(facebookId);
							FacebookSdk.sdkInitialize(activity);
							FacebookSdk.setIsDebugEnabled(true);
							FacebookSdk
									.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
						}

						// The event logger is created even when facebookappid is empty; then the
						// Facebook SDK is not set up here and activateApp runs only if it was
						// initialized earlier.
						SdkManager.getInstance().createEventLogger();

						String appName = getAppInfo().getInitParams()
								.getAppName();
						if (!StringUtils.isEmpty(appName)) {
							FacebookSdk.setApplicationName(appName);
						}
						if (FacebookSdk.isInitialized()) {
							AppEventsLogger.activateApp(activity);
						}

						this.facebookReady = true;
					}
					break;
				// Other channel codes need no setup here.
				default:
					break;
				}
			}
		}

	}

}
