/*
 * Lets the user pick a payment channel in a full-screen, untitled screen. onCreate sets up the
 * window and layout, then initViews reads the channel ids held by the PaymentManager singleton.
 * With exactly one id, the payment is submitted at once and the screen closes. With several, a
 * PrePurchaseDialog is built from the shared payment parameters and shown. Clicks either close the
 * screen or submit the clicked view's id as the channel.
 */
package com.evvevia.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.evvevia.sdk.R;
import com.evvevia.sdk.bean.PaymentParams;
import com.evvevia.sdk.core.SdkManager;
import com.evvevia.sdk.util.PaymentManager;
import com.evvevia.sdk.view.PrePurchaseDialog;

public class PaymentTypeActivity extends Activity implements View.OnClickListener {
	
	private TableLayout paymentChannelTable;
	private ImageView imageClose;
	
	private void initViews() {
		imageClose = (ImageView) findViewById(R.id.close);
		imageClose.setOnClickListener(this);
		paymentChannelTable = (TableLayout) findViewById(R.id.payChannelTableLayout);
		// If the array is null or empty, nothing past this point runs, so the screen stays open
		// with just the close image wired to a listener.
		final String[] channelIds = PaymentManager.getInstance().getChannelIds();
		if (channelIds != null && channelIds.length > 0) {
			final int channelCount = channelIds.length;
			SdkManager.trace("PaymentTypeActivitychannel count: " + channelCount);
			if(channelCount == 1) {
				// only one channel: pay with it directly
				PaymentManager.getInstance().submitPayment(channelIds[0]);
				// Closes right after submitting, since there is no choice left to show.
				finish();
			} else {
				PaymentParams paymentParams = PaymentManager.getInstance().getPaymentParams();
				// The dialog is attached to SdkManager's stored activity rather than this one, and
				// takes its price and commodity info from the same parameters the payment uses.
				PrePurchaseDialog prePurchaseDialog = new PrePurchaseDialog(
						SdkManager.getInstance().activity, paymentParams.getPriceInfo(), paymentParams.getCommodityInfo());
				prePurchaseDialog.setListener(new PrePurchaseDialog.PrePurchaseListener() {
					
					@Override
					public void onPerPurchasePay() {
						
					}
					
					@Override
					public void onPaymentPreferential() {
						
					}
					
					@Override
					public void onClose() {
						
					}
				}).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any view other than the close image is treated as a channel: its numeric view id is
		// turned into a string and passed as the channel id, so id 3 is submitted as "3". Both
		// paths then finish the screen.
		if (id != imageClose.getId()) {
			PaymentManager.getInstance().submitPayment(id + "");
		}
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.paymenttypeactivity);
		initViews();
	}

}
