/*
 * Runs a background service that keeps a hidden WebView loaded with the bundled index.html page
 * and passes app broadcasts to it as JavaScript calls. onCreate registers MsgReceiver for the
 * com.evvevia.sdk action, builds and configures the WebView, and loads the asset after inserting
 * the Facebook app id from SdkManager's init parameters. Each broadcast's event extra goes through
 * sendEventToWeb, which posts to a handler created on the main thread. onStartCommand starts a
 * polling thread that loops until onDestroy clears running. onDestroy then unregisters the
 * receiver, drops pending posts and destroys the WebView.
 */
package com.evvevia.sdk.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evvevia.sdk.bean.AppInfo;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.view.DetachSafeWebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyService extends Service {

    /**
     * Set false in onCreate and set true by the polling thread about one second after that thread
     * starts. onStartCommand only starts a thread while it is still false.
     */
    private boolean pageLoaded;
    /**
     * Loop condition for pollRunnable. It is true from onCreate until onDestroy, so every polling
     * thread ends within about a second of destruction.
     */
    private boolean running;

    /**
     * Created in onCreate on the service's main thread. sendEventToWeb drops events while it is
     * null, and onDestroy uses it to cancel queued posts.
     */
    Handler handler;

    /**
     * Created once in onCreate and destroyed in onDestroy. Loads happen on the main thread:
     * directly in onCreate, and through handler in sendEventToWeb.
     */
    DetachSafeWebView webView;

    MsgReceiver msgReceiver;

    /**
     * Body of each thread started by onStartCommand. It sleeps in one-second steps and marks the
     * page loaded after the first step. It keeps looping until running goes false; an interrupt is
     * only printed and the loop continues.
     */
    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            while (running) {
                try {
                    Thread.sleep(1000);
                    if (!pageLoaded) {
                        pageLoaded = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * JavaScript must be on because events reach the page as javascript: URLs, and DOM storage
     * lets the page keep local data. The version checks guard settings that exist only from API 26
     * (safe browsing) and API 21 (mixed content mode).
     */
    private void configureWebView(WebView wv) {
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setAppCacheEnabled(false);
        wv.getSettings().setDomStorageEnabled(true);

        wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        wv.setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            wv.getSettings().setSafeBrowsingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wv.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Both override variants load the requested URL in this same view and return true, so
        // links the page follows stay inside this hidden WebView. The request variant is used from
        // API 24 and the String variant on older releases.
        wv.setWebViewClient(new WebViewClient() {

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }
        });
    }

    /**
     * Builds a javascript: URL that calls a global function named by the event, with no arguments;
     * for example, event onPurchase becomes javascript:onPurchase(). Posting lets onDestroy cancel
     * calls that are still queued. Events that arrive before onCreate creates the handler are
     * dropped.
     */
    private void sendEventToWeb(final String eventName) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:" + eventName + "()");
                    SdkManager.logError("try send fb web event " + eventName);
                }
            });
        }
    }

    /**
     * Reads an asset line by line and puts a newline before every line, so lines a and b give
     * newline, a, newline, b, and an empty file gives an empty string. Returns null when opening
     * or reading fails. The reader is closed on both paths.
     */
    public String readAssetText(String fileName) {
        String result = "";
        InputStreamReader inputReader = null;
        try {
            inputReader = new InputStreamReader(getResources().getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += ("\n" + line);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Forwards the event extra of each com.evvevia.sdk broadcast to sendEventToWeb and ignores
     * other actions.
     */
    public class MsgReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("com.evvevia.sdk")) {
                sendEventToWeb(intent.getStringExtra("event"));
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The null check limits registration to once per service instance, which matches the
        // single unregisterReceiver in onDestroy.
        if (msgReceiver == null) {
            msgReceiver = new MsgReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.evvevia.sdk");
            // Only this app may send the events that the page runs as script.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(msgReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(msgReceiver, intentFilter, "com.evvevia.sdk.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
        }
        if (webView == null) {
            try {
                webView = new DetachSafeWebView(getApplicationContext());
                configureWebView(webView);

                String str = readAssetText("index.html");
                String fbappid = null;

                // The id is substituted only when the app info, its init params and the id are all
                // present. Otherwise the page loads unchanged.
                AppInfo ai = SdkManager.getInstance().getAppInfo();
                if (ai != null && ai.getInitParams() != null && ai.getInitParams().getFacebookappid() != null)
                    fbappid = ai.getInitParams().getFacebookappid();

                if (fbappid != null) {
                    // Every occurrence of ABCDEFDG in the page text becomes the app id.
                    str = str.replaceAll("ABCDEFDG", fbappid);
                }

                webView.loadDataWithBaseURL("file:///android_asset/index.html", str, "text/html", "utf-8", null);
            } catch (Exception e) {
                e.printStackTrace();
                SdkManager.logError("ee" + e.toString());
            }
        }
        running = true;
        pageLoaded = false;
        if (handler == null)
            handler = new Handler();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Clearing running lets the polling thread exit at its next check. Removing callbacks with
        // a null token drops every queued sendEventToWeb post, so none runs against the destroyed
        // WebView.
        super.onDestroy();
        running = false;
        unregisterReceiver(msgReceiver);
        handler.removeCallbacksAndMessages(null);
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A new polling thread starts on every start command that arrives while pageLoaded is
        // still false. The return value is Service's default.
        if (!pageLoaded) {
            Thread t = new Thread(pollRunnable);
            t.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
