/*
 * Static bridge between Lua scripts, a game SDK and Unity Ads. initPlatform must run first,
 * because nearly every other method dereferences the stored activity. Each request stores its Lua
 * callback handle in the shared _luaFunc, and the SDK or ad result is later returned through
 * recallLua as a pipe-separated string. A newer request overwrites the handle, so only the latest
 * pending one is answered. Calls to Lua by global name go through javaCallLuaFunc instead.
 */
package com.game.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.evvevia.sdk.GameSDK;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.bean.User;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.message.PaymentMessage;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class PlatformZhipaiwu 
{	
	private static final String TAG = "JNI_GameSdk";
	
	static private Activity _gameActivity = null;	

	/**
	 * Lua function handle that the next recallLua answers; zero until a request sets it.
	 */
	private static int _luaFunc = 0;
	public static void setLuaFunc(int luaFunc)
	{
		Log.e(TAG, "setLuaFunc calling...luaFunc=" + luaFunc);
		_luaFunc = luaFunc;
	}
		
	/**
	 * Captures the current _luaFunc when called, so a setLuaFunc made after queuing does not
	 * redirect this result.
	 */
	public static void recallLua(final String data){
		class LuaRunnable implements Runnable {
			public int luaFunc;
			public String data;
			public LuaRunnable(int luaFunc, String data){
				this.luaFunc = luaFunc;
				this.data = data;
			}
			@Override
			public void run() {
				try {		
					Log.e(TAG, "recallLua calling...luaFunc=" + luaFunc + ";data=" + data);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(this.luaFunc, this.data);
					// The handle is released right after its one call, so each handle set by
					// setLuaFunc delivers a single result.
					Cocos2dxLuaJavaBridge.releaseLuaFunction(this.luaFunc);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		
		LuaRunnable runnable = new LuaRunnable(PlatformZhipaiwu._luaFunc, data);
		// The call to Lua is queued onto the Cocos2d-x GL thread rather than made on the caller's
		// thread.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(runnable);
	}
	
	/**
	 * Calls a Lua global function by name and releases no handle, so it can be used any number of
	 * times.
	 */
	public static void javaCallLuaFunc(final String luaFunctionName, final String value) {
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				try {		
					Log.e(TAG, "javaCallLuaFunc calling...;luaFunctionName=" + luaFunctionName + ";value=" + value);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	public static void changeAccountTip()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(_gameActivity);
		builder.setMessage("请重新登录游戏！");
		// The dialog cannot be dismissed without pressing the button, which asks Lua to switch
		// accounts through the global floatSwitchAccount.
		builder.setPositiveButton("确定", new AlertDialog.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				javaCallLuaFunc("floatSwitchAccount", "");			
			}
		});
		builder.setCancelable(false);
		builder.show();
	}
	
	public static void destroyGame(){
		
		_gameActivity.finish();
		// finish alone would leave the process running; System.exit ends it.
		System.exit(0);
   }
	
	public static Activity getGameActivity() {
        return _gameActivity;
    }
	
	/**
	 * Every exception from SDK or ad setup is caught and logged, so the caller never sees a setup
	 * failure.
	 */
	public static void initPlatform(Activity gameActivity)
	{				        
		_gameActivity = gameActivity;
		
		try{
			
			// Success and failure of SDK initialization are only logged, and no Lua callback is
			// involved.
			GameSDK.getInstance().initialization(_gameActivity, PlatformConfig.appid, PlatformConfig.appKey, PlatformConfig.paysecret, new CallBack.InitSDKCallback() {				
				@Override
				public void initSucess() {
					Log.e(TAG, "初始化成功...");					
				}				
				@Override
				public void initFail(String errorMsg) {
					Log.e(TAG, "初始化失败...");					
				}
			});
			
			UnityAdsListener unityAdsListener = new UnityAdsListener();
			
			// UnityAdsJNI's activity and listener are assigned before its initialize call.
			UnityAdsJNI.activity = _gameActivity;
			UnityAdsJNI.unityAdsListener = unityAdsListener;
			UnityAdsJNI.UnityAdsInitialize(PlatformConfig.adsGameId, false);
			UnityAdsJNI.UnityAdsSetDebugMode(false);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.getMessage(), e);
		}		
	}
	
	/**
	 * Replaces the activity that every later SDK, dialog and clipboard call uses.
	 */
	public static void setCurrentActivity(Activity gameActivity)
	{
		Log.e(TAG, "setCurrentActivity calling...");
		
		_gameActivity = gameActivity;
	}	
		
	//登录
	public static void login(int luaFunc)
	{		
		Log.e(TAG, "login calling...");
		
		// Unlike the other requests, the handle is stored on the calling thread before the SDK
		// call.
		PlatformZhipaiwu.setLuaFunc(luaFunc);
		GameSDK.getInstance().login(_gameActivity, new CallBack.LoginCallBack() {
			@Override
			public void success(User user) 
			{			
				// Success is reported as success|userid|token|username; for example user 1001 with
				// token abc and name bob gives "success|1001|abc|bob".
				String data = "success|" + user.getUserid() + "|" + user.getToken() + "|" + user.getUsername();
				
				Log.e(TAG, "login ret..." + data);
				
				recallLua(data);
			}
			@Override
			public void fail(String msg) 
			{		
				recallLua("fail");
			}
		});
	}
	
	//切换账号
	public static void switchAccount(int luaFunc)
	{
		Log.e(TAG, "switchAccount calling...");
		
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {	
					Log.e(TAG, "switchAccount run calling...");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	//注销
	public static void logout(final int luaFunc)
	{
		Log.e(TAG, "logout calling...luaFunc=" + luaFunc);		
		
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {	
					Log.e(TAG, "logout run calling...");
					// The handle is stored inside the UI-thread task, so it is set just before the
					// SDK logout starts.
					PlatformZhipaiwu.setLuaFunc(luaFunc);
					GameSDK.getInstance().loginOut(new CallBack.LogOutCallBack() {
						
						@Override
						public void success() {
							Log.e(TAG, "注销成功");
							// Lua receives plain "success" or "fail" with no further fields.
							recallLua("success");
						}
						
						@Override
						public void fail(String msg) {
							Log.e(TAG, "注销失败");
							recallLua("fail");
						}
					});
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	  	
	//支付 
	public static void pay(int luaFunc, 
			String gameGoodsId,
			String orderId,
			String userId,String serverId,String roleId,
			String extData,String money,String productName,
			String userName,String roleName,String serverName)
		{
		Log.e(TAG, "pay calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);
		
		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {	
					PlatformZhipaiwu.setLuaFunc(luaFunc);					
					
					// Goods id and order id go to the constructor; the other fields are set one by
					// one, with the app id taken from PlatformConfig.
					PaymentParams param =new PaymentParams(gameGoodsId,orderId);
					param.setUid(userId);
					param.setServerId(serverId);
					param.setRoleId(roleId);
					param.setExtData(extData);
					param.setPriceInfo(money);
					param.setCommodityInfo(productName);
					param.setAppId(PlatformConfig.appid);
					
					
					param.setUserName(userName);
					param.setRoleName(roleName);
					param.setServerId(serverId);
					param.setServerName(serverName);
					GameSDK.getInstance().pay(_gameActivity, param, new CallBack.PayCallBack()  {
			            @Override
			            public void paySucess(PaymentMessage paymentMessage) {
			            }
			
			            @Override
			            public void payFail(String error) {
			            }
			
			            @Override
			            public void payCancle() {
			            }
			        });
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	//展示广告																												
	public static void showAd(int luaFunc, final String placementId)
	{
		Log.e(TAG, "showAd calling...");	
		Log.e(TAG, "luaFunc=" + luaFunc);

		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {	
					PlatformZhipaiwu.setLuaFunc(luaFunc);
					
					// A placement that is not ready is answered at once; a ready one is answered
					// later by reward, once the ad finishes.
					if(UnityAdsJNI.UnityAdsIsReady(placementId))	
					{
						Log.e(TAG, "isReady...");
						UnityAdsJNI.UnityAdsShow(placementId);
					
					}
					else
					{
						Log.e(TAG, "noReady...");
						
						// For example, placement "video" gives "noReady|video".
						recallLua("noReady" + "|" + placementId);
					}	
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	/**
	 * Turns the ad finish state into a word followed by the placement, such as "skipped|video";
	 * any state other than completed, skipped or error is sent as "other". A null result throws
	 * here.
	 */
	public static void reward(final String placementId, final UnityAds.FinishState result){
		Log.e(TAG, "result..." + result);
		
		if(result.equals(UnityAds.FinishState.COMPLETED))
		{
			Log.e(TAG, "completed...");	
			recallLua("completed" + "|" + placementId);
		}				
		else if(result.equals(UnityAds.FinishState.SKIPPED))
		{
			Log.e(TAG, "skipped...");	
			recallLua("skipped" + "|" + placementId);
		}				
		else if(result.equals(UnityAds.FinishState.ERROR))
		{
			Log.e(TAG, "error...");	
			recallLua("error" + "|" + placementId);
		}				
		else 
		{
			Log.e(TAG, "other...");	
			recallLua("other" + "|" + placementId);
		}		
	} 
	
	//退出游戏
	public static void exitGame(int luaFunc)
	{
		Log.e(TAG, "exit calling...");
		Log.e(TAG, "luaFunc=" + luaFunc);

		_gameActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {	
					Log.e(TAG, "exitGame run calling...");
					// The luaFunc argument is only logged, and no result goes back to Lua.
					GameSDK.getInstance().exit();
					
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}
	
	//展示用户中心 
	public static void showUserCenter(int luaFunc)
	{					
		Log.e(TAG, "showUserCenter...");		
		
		// Unlike most requests, this runs on the caller's thread with no UI-thread hop, and
		// nothing is reported back to Lua.
		GameSDK.getInstance().showUserCenter();												
	}
	
	public static void showPaylist(int luaFunc)
	{
		GameSDK.getInstance().showPaymentList();
	}
	
	/**
	 * Maps an event name to one SDK logging call; names that match no case do nothing, and a null
	 * event throws.
	 */
	public static void submitLoginInfo(String event,String value1,String value2,String value3,String value4,int intValue,String value5)
	{	
		Log.e(TAG, "submitLoginInfo..." + event);
		
		if(event.equals("startLoading")){			
			
			GameSDK.getInstance().logStartLoadingEvent();
			
		}else if(event.equals("endLoading")){
			
			GameSDK.getInstance().logFinishLoadingEvent();
			
		}else if(event.equals("finishNewTask")){			
			Log.e(TAG, "submitLoginInfo...GameSDK.getInstance().finishNewTaskEvent()");
			GameSDK.getInstance().finishNewTaskEvent();
			
		}else if(event.equals("levelUp")){
			
		}else if(event.equals("createRole")){
			
			GameSDK.getInstance().logCreateRoleEvent();
			
		}else if(event.equals("loginSuccess")){
			
			GameSDK.getInstance().startGameEvent();
		}		
	}
	
	/**
	 * Lifecycle calls are forwarded straight to the SDK.
	 */
	public static void onResume()
	{
		GameSDK.getInstance().onResume();
	}

	public static void onPause()
	{
		GameSDK.getInstance().onPause();
	}
	
	public static void onDestroy()
	{
		
	}
}
