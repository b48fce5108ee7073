/**
 * Stand-in for the Unity Ads SDK's UnityAds (plain stand-in, no network, no ads shown).
 * Nothing is ready before initialize; after initialize every placement is ready. show on a ready
 * placement tells the listener onUnityAdsStart then onUnityAdsFinish(COMPLETED), synchronously;
 * show before initialize tells the listener onUnityAdsError(NOT_INITIALIZED, message).
 */
package com.unity3d.ads;

import android.app.Activity;

public class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        SHOW_ERROR,
        INTERNAL_ERROR
    }

    private static boolean initialized;
    private static boolean debugMode;
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener unityAdsListener, boolean testMode) {
        // gameId and testMode are ignored; the real initialize checks the game id and can fail.
        listener = unityAdsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setDebugMode(boolean debug) {
        // Stored only; the real setDebugMode turns on SDK debug logs.
        debugMode = debug;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            if (listener != null) {
                listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
            }
            return;
        }
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
