/*
 * Static wrappers that each POST the given params to one fixed path under serverUrl through
 * HttpUtils and hand the reply to the handler. They build no parameters and parse nothing. The URL
 * is formed on every call, so a change to serverUrl affects every later request.
 */
package com.evvevia.sdk.request;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.evvevia.sdk.util.HttpUtils;

/**
 * Account requests of SdkTasks, each posted to its path under the SDK server's address.
 */
public class AccountApi {

	/**
	 * The SDK server's address, e.g. "http://127.0.0.1:8080"; the game sets it before init. PaymentApi
	 * reads it too.
	 */
	public static String serverUrl = "";

	public static void init(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/init", params, handler);
	}

	public static void login(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/login", params, handler);
	}

	public static void register(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/register", params, handler);
	}

	public static void guestLogin(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/guest_login", params, handler);
	}

	public static void loginWithThirdParty(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/third_login", params, handler);
	}

	public static void bindUser(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/bind", params, handler);
	}

	public static void sendCode(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/send_code", params, handler);
	}

	public static void confirmResetCode(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/confirm_code", params, handler);
	}

	public static void resetPassword(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/reset_password", params, handler);
	}

	public static void revisePassword(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/revise_password", params, handler);
	}

	public static void bindPhone(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/bind_phone", params, handler);
	}

	public static void logout(RequestParams params, AsyncHttpResponseHandler handler) {
		HttpUtils.post(serverUrl + "/user/logout", params, handler);
	}
}
