/*
 * Static credentials that initPlatform reads for SDK and Unity Ads setup; pay also reads appid.
 */
package com.game.platform;

public class PlatformConfig 
{			
	public static String appid = "YOUR_APP_ID";
	public static String appKey = "YOUR_APP_KEY";
	public static String paysecret = "YOUR_PAY_SECRET";
	public static String adsGameId = "YOUR_ADS_GAME_ID";		
	public PlatformConfig()
	{
	}
}
