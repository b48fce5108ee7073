/*
 * Static entry points that the game calls to start Unity Ads, check whether a placement is ready
 * and show it, all through the shared activity and listener fields.
 */
package com.game.platform;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Unity Ads calls of the game; activity and unityAdsListener must be set before UnityAdsInitialize.
 */
public class UnityAdsJNI {
	/**
	 * Shared by every call. Show uses whichever activity is set at the moment it runs.
	 */
	public static Activity activity;
	public static IUnityAdsListener unityAdsListener;

	public static void UnityAdsInitialize(String gameId, boolean testMode) {
		UnityAds.initialize(activity, gameId, unityAdsListener, testMode);
	}

	public static void UnityAdsSetDebugMode(boolean debugMode) {
		UnityAds.setDebugMode(debugMode);
	}

	public static boolean UnityAdsIsReady(String placementId) {
		return UnityAds.isReady(placementId);
	}

	public static void UnityAdsShow(String placementId) {
		UnityAds.show(activity, placementId);
	}
}
