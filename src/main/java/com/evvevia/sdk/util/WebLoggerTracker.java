/*
 * Reports SDK events to a background service as broadcasts. start launches MyService only when
 * SdkManager says the web logger is enabled. Each track method sends one broadcast that carries
 * only an event name. stop halts the service and turns tracking off again.
 */
package com.evvevia.sdk.util;

import android.content.Intent;
import android.os.Bundle;

import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.service.MyService;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Sends events as broadcasts with action "com.evvevia.sdk" and an "event" extra. Nothing is sent
 * until start has launched the service.
 */
public class WebLoggerTracker {
	private static WebLoggerTracker instance;
	
	/**
	 * True only between a successful start and stop.
	 */
	private boolean enabled;
	private Intent serviceIntent;
	
	public static WebLoggerTracker getInstance() {
		if (instance == null){
			instance = new WebLoggerTracker();
		}
		return instance;
	}
	
	/**
	 * Only the event name is broadcast; revenue, currency and extras are not added to the intent.
	 */
	public void trackPaySuccess(BigDecimal revenue,Currency currency,Bundle extras){
		if (!enabled){
			return;
		}
    	Intent intent = new Intent("com.evvevia.sdk");
    	intent.putExtra("event", "pay_success");
    	SdkManager.getInstance().context.sendBroadcast(intent);
	}
	
	/**
	 * Repeated calls do nothing once enabled. When the web logger is off, this logs and leaves
	 * tracking disabled.
	 */
	public void start(){
		if (enabled) {
			return ;
		}
		if (!SdkManager.getInstance().isWebLoggerEnabled()){
			SdkManager.logError("not open weblogger");
			return;
		}
		serviceIntent = new Intent(SdkManager.getInstance().context, MyService.class);
		SdkManager.getInstance().context.startService(serviceIntent);
		// Set after startService returns, so a throwing startService leaves tracking off.
		enabled = true;
	}
	
	public void trackInstall(){
		if (!enabled) {
			return ;
		}
    	Intent intent = new Intent("com.evvevia.sdk");
    	intent.putExtra("event", "install_app");
    	SdkManager.getInstance().context.sendBroadcast(intent);
	}
	
	public void trackCreateRole(){
		if (!enabled) {
			return ;
		}
    	Intent intent = new Intent("com.evvevia.sdk");
    	// The value sent is "creat_role" exactly as written, and a receiver must match that
    	// string.
    	intent.putExtra("event", "creat_role");
    	SdkManager.getInstance().context.sendBroadcast(intent);
	}
	
	public void trackStartPay(){
		if (!enabled) {
			return ;
		}
    	Intent intent = new Intent("com.evvevia.sdk");
    	intent.putExtra("event", "start_pay");
    	SdkManager.getInstance().context.sendBroadcast(intent);
	}
	
	public void trackPayError(){
		if (!enabled) {
			return ;
		}
    	Intent intent = new Intent("com.evvevia.sdk");
    	intent.putExtra("event", "pay_error");
    	SdkManager.getInstance().context.sendBroadcast(intent);
	}
	
	public void stop(){
		if (enabled) {
			try{
				// The finally block clears the flag even if stopService throws; the exception then
				// still reaches the caller.
				SdkManager.getInstance().context.stopService(serviceIntent);
			}finally{
				enabled = false;
				SdkManager.logError("release fb web");
			}
		}
	}
	
}
