/**
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (an attribution service; plain stand-in, no
 * network): keeps the dev key, conversion listener and debug flag, and writes each tracked event to
 * the Android log under the tag "AppsFlyerLib" (Log.i) as "trackEvent <eventName> <eventValues>",
 * the values printed as a map sorted by key (unsorted when a key is null).
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private boolean debugLog;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener, Context context) {
        this.devKey = devKey;
        this.conversionListener = conversionListener;
        return this;
    }

    public void startTracking(Application application, String devKey) {
        // Only replaces the dev key; the real startTracking also begins session tracking and
        // reporting.
        this.devKey = devKey;
    }

    public void setDebugLog(boolean debugLog) {
        // Only stores the flag; the real setDebugLog turns on SDK debug logging.
        this.debugLog = debugLog;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.i(TAG, "trackEvent " + eventName + " " + describe(eventValues));
    }

    private static String describe(Map<String, Object> eventValues) {
        if (eventValues == null) {
            return "null";
        }
        for (String key : eventValues.keySet()) {
            if (key == null) {
                return eventValues.toString();
            }
        }
        return new TreeMap<>(eventValues).toString();
    }
}
