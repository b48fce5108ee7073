/*
 * Runs one Google Play purchase through InAppBillingService. startFlow first looks up an owned
 * purchase of the product, then does one of three things: consumes it, asks the caller to consume
 * it, or checks that the product exists and launches the purchase screen. The screen's result must
 * be passed to handleActivityResult, which checks the signature against googleKey before it
 * reports success. Every outcome goes through one PaymentCallback, and release cuts the processor
 * off from the billing service.
 */
package com.evvevia.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;
import com.evvevia.sdk.core.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Google Play in-app purchase of one product. An owned product must be consumed before it can be
 * bought again; the purchase screen's result comes back through the activity's onActivityResult with
 * the request code, and is handed to handleActivityResult. A purchase counts only when its signature
 * checks against googleKey, the app's Play public key (base64 X.509).
 */
public class PaymentProcessor {

	/**
	 * Each startFlow or handleActivityResult call makes exactly one callback. The one exception is
	 * a startFlow call that launches the purchase screen, which makes none.
	 */
	public interface PaymentCallback {
		/** The product is already owned: consume it first. */
		void startConsumeFlow();

		void onConsumeSuccess();

		/** code is the purchase signature, purchaseData the store's purchase JSON. */
		void onPaySuccess(String code, String purchaseData);

		void onPayFail(String msg);

		/**
		 * Also called when the screen returns no intent at all.
		 */
		void onPayCancel();

		/**
		 * Called when the store returns no details for the product under the given type.
		 */
		void onItemNotFound();
	}

	private Activity activity;
	private PaymentCallback callback;
	private String googleKey;
	private int requestCode;
	private InAppBillingService billingService;

	public PaymentProcessor(Activity activity, PaymentCallback callback, String googleKey, int requestCode) {
		this.activity = activity;
		this.callback = callback;
		this.googleKey = googleKey;
		this.requestCode = requestCode;
		this.billingService = InAppBillingService.getInstance();
	}

	/**
	 * With consume false, buys productId (or asks for the consume flow when it is owned); with consume
	 * true, consumes the owned productId.
	 */
	public void startFlow(String type, String productId, String payload, boolean consume) {
		if (billingService == null) {
			callback.onPayFail("billing service released");
			return;
		}
		String packageName = activity.getPackageName();
		// The lookup runs before either branch, so consuming and buying both query the owned
		// purchases first.
		String ownedToken = findOwnedToken(packageName, type, productId);
		if (consume) {
			// Two cases both give onPayFail with the product id: a product that is not owned, and
			// a consume that the store does not answer with RESULT_OK.
			if (ownedToken != null && billingService.consumePurchase(packageName, ownedToken) == InAppBillingService.RESULT_OK) {
				callback.onConsumeSuccess();
			} else {
				callback.onPayFail("consume failed: " + productId);
			}
		} else if (ownedToken != null) {
			callback.startConsumeFlow();
		} else {
			Bundle details = billingService.getSkuDetails(packageName, type, Collections.singletonList(productId));
			// An empty or missing details list means no purchase screen is opened.
			ArrayList<String> detailsList = details.getStringArrayList("DETAILS_LIST");
			if (detailsList == null || detailsList.isEmpty()) {
				callback.onItemNotFound();
			} else {
				billingService.launchPurchase(activity, requestCode, packageName, productId, payload);
			}
		}
	}

	/**
	 * Gives the token of the first owned purchase whose productId matches, or null. An entry that
	 * is not JSON, or that has no purchaseToken, makes the parser or getString throw; the entry is
	 * logged and the search goes on with the next one.
	 */
	private String findOwnedToken(String packageName, String type, String productId) {
		ArrayList<String> purchases = billingService.getPurchases(packageName, type)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		if (purchases != null) {
			for (String purchaseData : purchases) {
				try {
					JSONObject purchase = new JSONObject(purchaseData);
					if (productId.equals(purchase.optString("productId"))) {
						return purchase.getString("purchaseToken");
					}
				} catch (JSONException e) {
					SdkManager.logError("PaymentProcessor bad purchase data: " + purchaseData);
				}
			}
		}
		return null;
	}

	/**
	 * The purchase screen's result: cancel, a verified purchase, or a failure.
	 */
	public void handleActivityResult(int resultCode, Intent data) {
		// A result other than OK, or a missing intent, is reported as a cancel, never as a
		// failure.
		if (resultCode != Activity.RESULT_OK || data == null) {
			callback.onPayCancel();
			return;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		if (StringUtils.isEmpty(purchaseData) || StringUtils.isEmpty(signature)) {
			callback.onPayFail("empty purchase data");
		} else if (!verifyPurchase(purchaseData, signature)) {
			callback.onPayFail("signature verification failed");
		} else {
			callback.onPaySuccess(signature, purchaseData);
		}
	}

	/**
	 * Checks a SHA1withRSA signature over the UTF-8 bytes of purchaseData exactly as received.
	 * With an empty key every purchase fails. Any error, such as bad base64 in the key or the
	 * signature, is logged and counts as not verified.
	 */
	private boolean verifyPurchase(String purchaseData, String signature) {
		if (StringUtils.isEmpty(googleKey)) {
			return false;
		}
		try {
			PublicKey publicKey = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(googleKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			verifier.update(purchaseData.getBytes(StandardCharsets.UTF_8));
			return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			SdkManager.logError("PaymentProcessor signature check: " + e);
			return false;
		}
	}

	public void release() {
		// handleActivityResult does not use the service, so a result that arrives after release is
		// still handled.
		billingService = null;
	}
}
