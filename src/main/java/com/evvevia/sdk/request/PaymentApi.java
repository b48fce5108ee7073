/*
 * Sends the payment requests. Each method posts the given params to one fixed path under
 * AccountApi.serverUrl through HttpUtils, and the handler receives the response.
 */
package com.evvevia.sdk.request;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvevia.sdk.util.HttpUtils;

/**
 * Payment requests of SdkTasks, each posted to its path under AccountApi.serverUrl.
 */
public class PaymentApi {

	public static void getChargeChannels(RequestParams params, AsyncHttpResponseHandler handler) {
		// serverUrl is read on every call, so a change to it applies to all later requests.
		HttpUtils.post(AccountApi.serverUrl + "/pay/channels", params, handler);
	}

	public static void registerOrder(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(AccountApi.serverUrl + "/pay/register_order", params, handler);
	}

	public static void confirmOrder(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(AccountApi.serverUrl + "/pay/confirm_order", params, handler);
	}

	public static void getChargeRecords(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(AccountApi.serverUrl + "/pay/records", params, handler);
	}
}
