package com.evvevia.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
	public static boolean isNetworkAvailable(Context context) {
		// Wi-Fi is checked first. Otherwise any active network type counts if it is available.
		return isWifiConnected(context) || isActiveNetworkAvailable(context);
	}

	public static boolean isWifiConnected(Context context) {
		WifiManager e = (WifiManager) context.getSystemService("wifi");
		WifiInfo wi = e.getConnectionInfo();
		// No connection info, or an IP of 0, means Wi-Fi is enabled but not joined to a network.
		// This counts as not connected.
		int ip = wi == null ? 0 : wi.getIpAddress();
		return e.isWifiEnabled() && ip != 0;
	}

	public static boolean isActiveNetworkAvailable(Context context) {
		ConnectivityManager e = (ConnectivityManager) context
				.getSystemService("connectivity");
		if (e == null)
			return false;
		android.net.NetworkInfo ni = e.getActiveNetworkInfo();
		return ni == null ? false : ni.isAvailable();
	}
}
