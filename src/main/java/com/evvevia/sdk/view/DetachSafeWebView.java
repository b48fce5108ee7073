package com.evvevia.sdk.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * On API 24+, runnables posted while the view is detached from its window go through a Handler of its own.
 */
public class DetachSafeWebView extends WebView {
    private Handler handler;

    public DetachSafeWebView(Context context) {
        super(context);
    }

    @Deprecated
    @Override
    public boolean post(Runnable action) {
        // On API 24+ a detached view holds posted runnables until it attaches; this runs them on
        // the main looper instead, without waiting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N &&
                action != null && !isAttachedToWindow()) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
            return handler.post(action);
        }

        return super.post(action);
    }
}
