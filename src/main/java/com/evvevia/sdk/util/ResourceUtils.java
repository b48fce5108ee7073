/*
 * Resolves string resources through SdkManager's activity, which must be set, and returns the
 * slide-in and slide-out animation ids.
 */
package com.evvevia.sdk.util;

import com.evvevia.sdk.R;

public class ResourceUtils {
    public ResourceUtils() {
    }

    public static String getString(int resId) {
        return com.evvevia.sdk.core.SdkManager.getInstance().activity.getString(resId);
    }

    public static int getSlideInAnim() {
        return R.anim.slide_in_left;
    }

    public static int getSlideOutAnim() {
        return R.anim.slide_out_right;
    }
}
