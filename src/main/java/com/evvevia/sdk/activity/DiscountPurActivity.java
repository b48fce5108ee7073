/*
 * Web checkout: the page URL is built from the init params' app_url plus eight intent extras and
 * loaded in a ProgressWebView, with this activity registered as the page's JavaScript object. The
 * flow ends one of three ways, and each finishes the activity. The page reports through payResult,
 * a failed main-page load fails the payment as a network error, or back cancels.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.evvevia.sdk.R;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.message.PaymentMessage;
import com.evvevia.sdk.request.SdkTasks;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.view.ProgressWebView;

/**
 * 优惠支付页面: the init params' app_url with the order's extras as query parameters. The page
 * reports its result by calling GameSDK.payResult(json) with the server's payment answer.
 */
public class DiscountPurActivity extends Activity implements View.OnClickListener {
	/**
	 * These are appended in this order as query parameters, and the names as written are the keys
	 * the page receives.
	 */
	private static final String[] EXTRAS = { "app_id", "user_id", "username", "role_id", "role_name",
			"server_id", "server_name", "produect_id" };

	private ProgressWebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.discount_pur_activity);
		findViewById(R.id.back).setOnClickListener(this);

		webView = (ProgressWebView) findViewById(R.id.web_view);
		// Only methods annotated @JavascriptInterface, here payResult, are callable from the page
		// under the name GameSDK.
		webView.addJavascriptInterface(this, "GameSDK");
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				// Only a failure of the page itself ends the payment; a failed image or script
				// inside it is ignored.
				if (request.isForMainFrame()) {
					SdkTasks.failPayOnNetworkError();
					finish();
				}
			}
		});
		// buildUpon keeps any query app_url already has. The init params must be loaded, or this
		// throws NullPointerException.
		Uri.Builder url = Uri.parse(SdkManager.getInstance().getAppInfo().getInitParams().getApp_url()).buildUpon();
		for (String extra : EXTRAS) {
			String value = getIntent().getStringExtra(extra);
			// A missing extra is sent empty rather than dropped, e.g. no role_name still gives
			// "role_name=" in the URL.
			url.appendQueryParameter(extra, value == null ? "" : value);
		}
		webView.loadUrl(url.build().toString());
	}

	/**
	 * Called by the page with the payment result; it is handled on the UI thread and closes the page.
	 */
	@JavascriptInterface
	public void payResult(final String json) {
		// WebView invokes JavaScript interface methods off the UI thread, so the result is handled
		// and the activity finished on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Gson maps the page's JSON keys straight onto PaymentMessage's field names, e.g.
				// "code" and "plat_order_id".
				SdkTasks.handlePayResult(new Gson().fromJson(json, PaymentMessage.class));
				finish();
			}
		});
	}

	/**
	 * The back button closes the page as a cancel.
	 */
	@Override
	public void onClick(View v) {
		PaymentManager.getInstance().getPayCallback().payCancle();
		finish();
	}
}
