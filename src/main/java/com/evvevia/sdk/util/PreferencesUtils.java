/*
 * Reads and edits two private SharedPreferences files: general SDK info and install info. The get
 * methods return defValue when the key is absent. The edit methods return a fresh editor on each
 * call.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    public static SharedPreferences.Editor getEditor(Context context) {
        // Keys written here are separate from those in "T4gameSDKInfoInstall". A returned editor
        // saves nothing until the caller commits or applies it.
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfo", Context.MODE_PRIVATE);
        return prefs.edit();
    }

    /**
     * Reads from the same file that getEditor writes to.
     */
    public static String getString(Context context, String key, String defValue) {
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfo", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }
    
    /**
     * Reads from the install file, the one getInstallEditor writes to.
     */
    public static String getInstallString(Context context, String key, String defValue,
            String reserved) {
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfoInstall", Context.MODE_PRIVATE);
        return prefs.getString(key, defValue);
    }

    public static SharedPreferences.Editor getInstallEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("T4gameSDKInfoInstall",
                Context.MODE_PRIVATE);
        return prefs.edit();
    }
}
