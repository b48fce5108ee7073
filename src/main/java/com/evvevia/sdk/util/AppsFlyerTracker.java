/*
 * Sends attribution and in-app events to AppsFlyer. start reads the dev key from the app info held
 * by SdkManager, registers a conversion listener, starts tracking, turns on the enabled flag and
 * caches the app's label. Each track method builds a new map, fills CONTENT_ID with either that
 * label or the current user's id (null when AccountUtils reports no login), and sends it under a
 * standard or custom event name using SdkManager's activity. Install conversion data from the
 * listener is turned into text once and kept in the static installInfo.
 */
package com.evvevia.sdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.evvevia.sdk.bean.AppInfo;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.core.AccountUtils;
import com.evvevia.sdk.core.SdkManager;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Every track method does nothing until start has found an AppsFlyer dev key.
 */
public class AppsFlyerTracker {
	/**
	 * Text built by recordInstallData; only one block of five lines is ever appended, because
	 * installCount blocks later calls.
	 */
	public static String installInfo = "";
	/**
	 * Number of conversion payloads recorded; recordInstallData raises it from 0 to 1 and never
	 * past 1.
	 */
	public static int installCount = 0;
	private String appName;
	private static AppsFlyerTracker instance;
	
	private boolean enabled;
	
	
	/**
	 * Created on the first call and then shared; the enabled flag and appName live on this one
	 * instance.
	 */
	public static AppsFlyerTracker getInstance() {
		if (instance == null){
			instance = new AppsFlyerTracker();
		}
		return instance;
	}
	
	/**
	 * Only the first call has an effect. Each line is "Label: value\n", and a key missing from the
	 * map prints as "null" through string concatenation. For example, media_source "abc" gives
	 * "Media Source: abc\n".
	 */
	public static void recordInstallData(Map<String, String> conversionData){
        if (installCount == 0) {
            String strAfStatus = "Install Type: " + conversionData.get("af_status") + "\n";
            String strMediaSource = "Media Source: " + conversionData.get("media_source") + "\n";
            String strInstallTime = "Install Time(GMT): " + conversionData.get("install_time") + "\n";
            String strClickTime = "Click Time(GMT): " + conversionData.get("click_time") + "\n";
            String strIsFirstLaunch = "Is First Launch: " + conversionData.get("is_first_launch") + "\n";
            installInfo = installInfo + strAfStatus + strMediaSource + strInstallTime + strClickTime + strIsFirstLaunch;
            installCount++;
        }
	}
	
	/**
	 * userId is only used when UserManager has no current user; otherwise the current user's id is
	 * used. In both cases the value is null when AccountUtils reports no login, which a HashMap
	 * accepts.
	 */
	public void trackRegistration(String userId) {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	User user = UserManager.getInstance().getCurrentUser();
    	if (user == null) {
    		eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : userId);
    	}else{
    		eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
    	}
		
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, AFInAppEventType.COMPLETE_REGISTRATION, eventValue);
	}
	
	/**
	 * Revenue goes as a double and currency as its ISO 4217 code from Currency.getCurrencyCode;
	 * the content type is always "category_a".
	 */
	public void trackPurchase(BigDecimal revenue,Currency currency,Bundle extras){
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
    	eventValue.put(AFInAppEventParameterName.CONTENT_TYPE,"category_a");
    	eventValue.put(AFInAppEventParameterName.REVENUE,revenue.doubleValue());
	    eventValue.put(AFInAppEventParameterName.CURRENCY, currency.getCurrencyCode());
		
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, AFInAppEventType.PURCHASE, eventValue);
		
	}
	
	/**
	 * Needs SdkManager's activity to be set. When the key or any object leading to it is null,
	 * this logs an error and returns without changing enabled, so every track call stays a no-op.
	 */
	public void start(){
		AppInfo appInfo = SdkManager.getInstance()
				.getAppInfo();
		final Activity activity = SdkManager.getInstance().activity;
		if (appInfo == null || appInfo.getInitParams() == null
				|| appInfo.getInitParams().getAppsFlyerKey() == null) {
			SdkManager.logError("---------------init AppFlyer error : DevKey is null!");
			return;
		}
		
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {
	        @Override
	        public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
	            // Logs every attribute at debug level before recording it; only install conversion
	            // data reaches recordInstallData, while open attribution data is only logged.
	            for (String attrName : conversionData.keySet()) {
	               Log.d("AppsFlyer_4.8.7", "attribute: " + attrName + " = " + conversionData.get(attrName));
	            }
	            recordInstallData(conversionData);
	        }
	        @Override
	        public void onInstallConversionFailure(String errorMessage) {
	            Log.d("AppsFlyer_4.8.7", "error getting conversion data: " + errorMessage);
	        }

	        @Override
	        public void onAppOpenAttribution(Map<String, String> attributionData) {
	            for (String attrName : attributionData.keySet()) {
	                Log.d("AppsFlyer_4.8.7", "attribute: " + attrName + " = " + attributionData.get(attrName));
	            }
	        }

	        @Override
	        public void onAttributionFailure(String errorMessage) {
	            Log.d("AppsFlyer_4.8.7", "error onAttributionFailure : " + errorMessage);
	        }
	    };

		String devKey = appInfo.getInitParams().getAppsFlyerKey();
		// init registers the listener with the key before startTracking begins the session with
		// the same key.
		AppsFlyerLib.getInstance().init(devKey, conversionDataListener,activity.getApplicationContext());
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(),devKey);
		enabled = true;
		AppsFlyerLib.getInstance().setDebugLog(false);

		PackageManager packageManager = activity.getPackageManager();
        // The label from the application info; it is the CONTENT_ID for trackInit, trackLoading
        // and trackEndLoading.
        appName = activity.getApplicationInfo().loadLabel(packageManager).toString();   
	}
	
	/**
	 * Sends the custom event "af_initSDK"; trackLoading and trackEndLoading below follow the same
	 * pattern with "af_loading" and "af_endLoading".
	 */
	public void trackInit() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, appName);
		
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_initSDK", eventValue);
	}
	
	public void trackLoading() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, appName);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_loading", eventValue);
	}
	
	public void trackEndLoading() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, appName);
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_endLoading", eventValue);
	}
	
	/**
	 * Login, role creation, game start and tutorial completion events all carry the logged-in
	 * user's id, or null when no one is logged in.
	 */
	public void trackLogin() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_login", eventValue);
	}
	
	public void trackCreateRole() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_createRole", eventValue);
	}
	
	public void trackStartGame() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_startGame", eventValue);
	}
	
	/**
	 * Uses the standard AppsFlyer tutorial completion event name, not a custom one.
	 */
	public void trackTutorialCompletion() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
		AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, AFInAppEventType.TUTORIAL_COMPLETION, eventValue);
	}
	
	/**
	 * Pay start and pay error are custom event names with the same user-id payload as login.
	 */
	public void trackPayStart() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
    	AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_PayStart", eventValue);
	}
	
	public void trackPayError() {
		if (!enabled) {
			return;
		}
    	Map<String, Object> eventValue = new HashMap<>();
    	eventValue.put(AFInAppEventParameterName.CONTENT_ID, AccountUtils.getInstance().isLoggedIn() == false ? null : UserManager.getInstance().getCurrentUser().getUserid());//传<用户ID>
    	AppsFlyerLib.getInstance().trackEvent(SdkManager.getInstance().activity, "af_PayError", eventValue);
	}
	
	public void checkInitialized(){
		if(!enabled){
			return;
		}
	}
}
