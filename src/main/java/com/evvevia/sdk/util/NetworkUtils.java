/*
 * Checks whether the device has connectivity, first through Wi-Fi and then through the active
 * network.
 */
package com.evvevia.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		return isWifiConnected(context) || isActiveNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// Wi-Fi counts as connected only when it is enabled and has a non-zero IP address; missing
		// connection info counts as 0.
		int ip = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
		return wifiManager.isWifiEnabled() && ip != 0;
	}

	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a ConnectivityManager, or when there is no active network, the result is false.
		if (connectivityManager == null)
			return false;
		android.net.NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo == null ? false : networkInfo.isAvailable();
	}
}
