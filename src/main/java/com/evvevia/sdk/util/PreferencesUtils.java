package com.evvevia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    public static SharedPreferences.Editor getEditor(Context context) {
        // Mode 0 is MODE_PRIVATE. Keys written here are separate from those in
        // "T4gameSDKInfoInstall". A returned editor saves nothing until the caller commits or
        // applies it.
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfo", 0);
        return prefs.edit();
    }

    public static String getString2(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfo", 0);
        return prefs.getString(key, defValue);
    }
    
    public static String getInstallString(Context context, String key, String defValue,
            String reserved) {
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfoInstall", 0);
        return prefs.getString(key, defValue);
    }

    public static SharedPreferences.Editor getInstallEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfoInstall",
                0);
        return prefs.edit();
    }
}
