/*
 * Sends POST requests through the android-async-http library. It picks a blocking or a callback
 * client depending on whether the calling thread has a Looper, and adds a User-Agent built from
 * SdkManager's activity. Both clients are shared statics, so headers set on one persist for later
 * requests.
 */
package com.evvevia.sdk.util;

import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.evvevia.sdk.core.SdkManager;

public class HttpUtils { 
    
    /**
     * The sync client runs the request and its handler on the calling thread; both clients use
     * ports 80 and 443.
     */
    public static AsyncHttpClient syncClient = new SyncHttpClient(false, 80, 443);
    public static AsyncHttpClient asyncClient = new AsyncHttpClient(false, 80, 443);
    
    // 没有 Looper 的线程只能使用同步客户端
    private static AsyncHttpClient getClient() {
    	AsyncHttpClient client;
    	if (Looper.myLooper() == null) {
    		client = syncClient;
    	}else{
    		client = asyncClient;
    	}
        client.addHeader("User-Agent", StringUtils.getUserAgent(SdkManager.getInstance().activity));
    	return client;
    }
    
    public static void post(String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
    	// The URL is traced before the request is sent.
    	SdkManager.trace("HttpUtils:url="+url);
        getClient().post(url, params, responseHandler);
    }

}
