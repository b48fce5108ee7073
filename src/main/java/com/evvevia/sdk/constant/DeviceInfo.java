/*
 * Lazily created singleton that reads each device fact fresh on every call, caching nothing.
 * Methods that need a Context use SdkManager's activity and throw NullPointerException while it is
 * null. Country, OS version, manufacturer, model, platform and API level need no Context.
 */
package com.evvevia.sdk.constant;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.util.NetworkUtils;

import java.util.Locale;

/**
 * Device facts sent with logins and registrations, each read from the device when asked.
 */
public class DeviceInfo {
	private static DeviceInfo instance;

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	private Context getContext() {
		return SdkManager.getInstance().activity;
	}

	public String getCountry() {
		// Country from the default locale, e.g. "US"; empty when the locale sets none.
		return Locale.getDefault().getCountry();
	}

	/** The device's Android id. */
	public String getAdvertisingId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** Width x height in pixels, e.g. "1080x1920". */
	public String getResolution() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public String getOperator() {
		TelephonyManager telephony = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service gives an empty string rather than null.
		return telephony == null ? "" : telephony.getNetworkOperatorName();
	}

	public String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDevice() {
		return Build.MODEL;
	}

	public String getPlatform() {
		return "android";
	}

	/** "wifi", "mobile" or "none". */
	public String getConnectionType() {
		// The Wi-Fi check wins: if it is true, "wifi" is returned whatever else is active.
		if (NetworkUtils.isWifiConnected(getContext())) {
			return "wifi";
		}
		// Otherwise any active network counts as "mobile".
		return NetworkUtils.isActiveNetworkAvailable(getContext()) ? "mobile" : "none";
	}

	/** The Android API level the game runs on. */
	public String getEngineVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}
