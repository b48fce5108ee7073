/** Stand-in for the Unity Ads SDK's DeviceLog: debug writes the message to the Android log with Log.d under the tag "UnityAds" (plain stand-in). */
package com.unity3d.ads.log;

import android.util.Log;

public class DeviceLog {
    private static final String TAG = "UnityAds";

    private DeviceLog() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
