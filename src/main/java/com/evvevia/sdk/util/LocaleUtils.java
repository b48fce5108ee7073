/*
 * Reads device details for requests: the first IPv4 address found on the network interfaces that
 * is not a loopback one, and the default locale as language and country.
 */
package com.evvevia.sdk.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

public class LocaleUtils {

	/**
	 * The device's first IPv4 address that is not a loopback one, or "" when it has none.
	 */
	public static String getIpAddress() {
		try {
			// The first match in the listing order of interfaces and their addresses wins, so with
			// several interfaces up the result depends on that order.
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// A failure to list the interfaces is logged and falls through to the empty result.
			com.evvevia.sdk.core.SdkManager.logError("getIpAddress: " + e);
		}
		return "";
	}

	/**
	 * The device language with its country, e.g. "zh-CN" or "en-US".
	 */
	public static String getLanguage() {
		Locale locale = Locale.getDefault();
		// A locale with no country gives a trailing dash, as in en-.
		return locale.getLanguage() + "-" + locale.getCountry();
	}
}
