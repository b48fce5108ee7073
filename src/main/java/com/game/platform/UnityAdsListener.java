/*
 * Receives Unity Ads callbacks for the listener registered in initPlatform. Ready, start and error
 * events are only logged, while the finish event is passed on to PlatformZhipaiwu.reward, which
 * sends the outcome to Lua. The shown ad flow therefore reaches Lua only through the finish event,
 * or through showAd's not-ready reply.
 */
package com.game.platform;

import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.log.DeviceLog;

public class UnityAdsListener implements IUnityAdsListener 
{	
	private static final String TAG = "JNI_GameSdk";
	 
    @Override
    public void onUnityAdsReady(String placementId) 
    {            
        DeviceLog.debug("[UnityAds Demo] onUnityAdsReady for placement: " + placementId);
		Log.e(TAG, "onUnityAdsReady...");
    }
 
    @Override
    public void onUnityAdsStart(String placementId) 
    {
		Log.e(TAG, "onUnityAdsStart...");
		DeviceLog.debug("[UnityAds Demo] onUnityAdsStart for placement: " + placementId);
    }
 
    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) 
    {
		Log.e(TAG, "onUnityAdsFinish...");
        DeviceLog.debug("[UnityAds Demo] onUnityAdsFinish with FinishState: " + result.name() + " for placement: " + placementId);        
        PlatformZhipaiwu.reward(placementId, result);
    }
 
    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) 
    {
		Log.e(TAG, "onUnityAdsError...");
        DeviceLog.debug("[UnityAds Demo] onUnityAdsError with message: " + message);        
    }
}
