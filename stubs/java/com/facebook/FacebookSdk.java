/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application id, application name, debug
 * flag and logging behaviours; isInitialized() is true after sdkInitialize(Context)
 * (plain stand-in, no network).
 */
package com.facebook;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

public class FacebookSdk {
    private static String applicationId;
    private static String applicationName;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();
    private static boolean initialized;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Only sets the flag; the real sdkInitialize also reads the application id from the app's
        // manifest.
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setApplicationName(String name) {
        applicationName = name;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        loggingBehaviors.add(behavior);
    }
}
