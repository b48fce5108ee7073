/*
 * Small helpers for the account forms and requests: empty and format checks, the app version and
 * user agent, and request signing. generateSign builds the sign over the same params that
 * toRequestParams sends.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Letters, digits, '_', '.', '-' and '@', so an account may be a name or an email address.
	 */
	public static boolean isValidAccount(String account) {
		// The pattern must match the whole string, so an empty account fails; length is not
		// checked here.
		return account != null && account.matches("[A-Za-z0-9_.@-]+");
	}

	/**
	 * Letters and digits only.
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.matches("[A-Za-z0-9]+");
	}

	public static String getPackageName(Context context) {
		return context.getPackageName();
	}

	public static String getVersionName(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing version name or an unknown package gives an empty string, so this method
			// never returns null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getUserAgent(Context context) {
		return "GameSDK/1.2.1 (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
				+ (context == null ? "" : context.getPackageName()) + ")";
	}

	/**
	 * MD5 of "k1=v1&k2=v2&...&key=" + key over the params sorted by key; null values are left out,
	 * as toRequestParams does not send them.
	 */
	public static String generateSign(Map<String, String> params, String key) {
		StringBuilder text = new StringBuilder();
		// Sorting by key makes the sign independent of the map's order. For example, {b=2, a=1}
		// with key K signs the text a=1&b=2&key=K.
		Map<String, String> sorted = MapUtils.sortByKey(params);
		if (sorted != null) {
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				if (entry.getValue() != null) {
					text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
				}
			}
		}
		// An empty or null map still gives a sign, computed over key= followed by the key alone.
		text.append("key=").append(key);
		return CryptoUtil.md5(text.toString());
	}

	public static RequestParams toRequestParams(Map<String, String> params) {
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		return requestParams;
	}
}
