/*
 * Routes a game purchase to Google order registration, a pre-purchase options dialog, or the
 * DiscountPurActivity screen. startPay stores the request in fields and then chooses a path from
 * the number of channel ids and the app's init params. submitPayment validates the stored params,
 * checks Google Play services and starts RegisterOrderTask with the stored callback. The dialog's
 * listeners and TransactionDatabase read the same stored fields, so they see the latest startPay
 * until release clears them.
 */
package com.evvevia.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.evvevia.sdk.R;
import com.evvevia.sdk.activity.DiscountPurActivity;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.callback.CallBack;
import com.evvevia.sdk.constant.SDKChannelEnum;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.request.SdkTasks.RegisterOrderTask;
import com.evvevia.sdk.view.PrePurchaseDialog;

/**
 * Singleton that holds one purchase at a time. Each startPay overwrites the activity, params,
 * channel ids and callback of the previous one.
 */
public class PaymentManager {
	private static PaymentManager instance;
	private CallBack.PayCallBack payCallback;
	private String[] channelIds;
	private Activity activity;
	private PaymentParams paymentParams;
	/**
	 * The dialog from the latest options display; release does not clear it.
	 */
	PrePurchaseDialog dialog;

	
	/**
	 * With show true, builds a PrePurchaseDialog from price and commodity info whose listener can
	 * open the discount screen, cancel, or pay. With show false, opens the discount screen
	 * directly. Both paths use SdkManager's activity, not the stored one.
	 */
	private void showPayOptions(boolean show){
		if (show){
			dialog = new PrePurchaseDialog(SdkManager.getInstance().activity, paymentParams.getPriceInfo(),paymentParams.getCommodityInfo())
			.setListener(new PrePurchaseDialog.PrePurchaseListener() {

				@Override
				public void onPaymentPreferential() {
					// Intent extras copy the stored params, so they reflect the latest startPay at
					// the time the button is pressed.
					Intent intent = new Intent(SdkManager.getInstance().activity, DiscountPurActivity.class);
					intent.putExtra("app_id", paymentParams.getAppId());
					intent.putExtra("app_id", paymentParams.getAppId());
					intent.putExtra("user_id", paymentParams.getUid());
					intent.putExtra("username", paymentParams.getUserName());
					intent.putExtra("role_id", paymentParams.getRoleId());
					intent.putExtra("role_name", paymentParams.getRoleName());
					intent.putExtra("server_id", paymentParams.getServerId());
					intent.putExtra("server_name", paymentParams.getServerName());
					intent.putExtra("produect_id", paymentParams.getGameGoodsId());
					SdkManager.getInstance().activity.startActivity(intent);
					dialog.dismiss();	
				}

				@Override
				public void onClose() {
					// Closing reports payCancle to the stored callback before dismissing the
					// dialog.
					payCallback.payCancle();
					dialog.dismiss();
				}

				@Override
				public void onPerPurchasePay() {
					dialog.dismiss();
					// The dialog's pay button always pays with the first channel id.
					submitPayment(channelIds[0]);
				}
			});
			dialog.show();
		}
		else{
			Intent intent = new Intent(SdkManager.getInstance().activity, DiscountPurActivity.class);
			intent.putExtra("app_id", paymentParams.getAppId());
			intent.putExtra("app_id", paymentParams.getAppId());
			intent.putExtra("user_id", paymentParams.getUid());
			intent.putExtra("username", paymentParams.getUserName());
			intent.putExtra("role_id", paymentParams.getRoleId());
			intent.putExtra("role_name", paymentParams.getRoleName());
			intent.putExtra("server_id", paymentParams.getServerId());
			intent.putExtra("server_name", paymentParams.getServerName());
			intent.putExtra("produect_id", paymentParams.getGameGoodsId());
			SdkManager.getInstance().activity.startActivity(intent);
		}
	}
	
	/**
	 * For any result other than SUCCESS, shows Google Play's own error dialog and returns false;
	 * it needs an Activity to display it.
	 */
	private boolean checkPlayServices(Activity activity) {
	    int resultCode = GoogleApiAvailability.getInstance()
	    		.isGooglePlayServicesAvailable(activity);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        GoogleApiAvailability.getInstance().getErrorDialog(activity, resultCode,
	        		11100).show();
	        return false;
	    }
	    return true;
	}
	public static PaymentManager getInstance() {
		if (instance == null)
			instance = new PaymentManager();
		return instance;
	}

	/**
	 * channelIds must not be null. With one id, check_version 1 or the GOOGLE channel pays directly;
	 * otherwise the discount screen opens. With any other count, the options dialog appears only
	 * when app_url is set; otherwise payment goes through THIRD_PAYMENT.
	 */
	public void startPay(final Context context, final PaymentParams paymentParams, String[] channelIds,
			CallBack.PayCallBack payCallback) {
		// context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;
		this.channelIds = channelIds;
		this.payCallback = payCallback;
		this.paymentParams = paymentParams;
		
		// With exactly one id: check_version 1 forces Google payment regardless of the id;
		// otherwise a GOOGLE id pays directly and any other id opens the discount screen.
		if (this.channelIds.length == 1) {
			if (SdkManager.getInstance().getAppInfo() != null
					&& SdkManager.getInstance().getAppInfo().getInitParams() != null
					&& SdkManager.getInstance().getAppInfo().getInitParams().getCheck_version() == 1) {
				submitPayment(SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.GOOGLE));
			} else if (this.channelIds[0].equals(SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.GOOGLE))) {
				submitPayment(SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.GOOGLE));
			} else {
				showPayOptions(false);
			}
		} else {
			// Zero ids also take this branch. For example, two ids with an empty app_url go
			// straight to submitPayment with the THIRD_PAYMENT code.
			if (SdkManager.getInstance().getAppInfo() != null
					&& SdkManager.getInstance().getAppInfo().getInitParams() != null
					&& !StringUtils.isEmpty(SdkManager.getInstance()
							.getAppInfo().getInitParams().getApp_url())) {
				showPayOptions(true);
			} else {
				submitPayment(SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.THIRD_PAYMENT));
			}
		}
	}

	public String[] getChannelIds() {
		return channelIds;
	}

	public CallBack.PayCallBack getPayCallback() {
		return payCallback;
	}

	/**
	 * Missing params, goods id or cp order id only log an error; the callback is not told.
	 */
	public void submitPayment(String channelId) {
		if (paymentParams == null || StringUtils.isEmpty(paymentParams.getGameGoodsId())
				|| StringUtils.isEmpty(paymentParams.getCpOrderId())) {
			SdkManager.logError("支付参数错误! 请传入productid 等参数");
			return;
		}
		// Stores the GOOGLE channel code whichever route led here.
		paymentParams.setChannelId(SDKChannelEnum.channelCodes.get(SDKChannelEnum.AccountChannel.GOOGLE));
		// When Play services are unavailable, the same message is shown as a toast and passed to
		// payFail, and no order is registered.
		if (!checkPlayServices(activity)) {
			ToastUtil.show(activity.getApplicationContext(), 
					ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
			payCallback
					.payFail(ResourceUtils.getString(R.string.ORDER_STATUS_CODE_1005));
			return;
		}
		new RegisterOrderTask(activity, paymentParams, payCallback).execute();
	}

	/**
	 * After this, submitPayment logs a parameter error and getPayCallback returns null, which
	 * TransactionDatabase then passes to its tasks.
	 */
	public void release() {
		activity = null;
		channelIds = null;
		payCallback = null;
		paymentParams = null;
	}

	public PaymentParams getPaymentParams() {
		return paymentParams;
	}
	
}
